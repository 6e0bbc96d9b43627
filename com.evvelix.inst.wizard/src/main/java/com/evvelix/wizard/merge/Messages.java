/*
 * Looks up texts in the "registration" resource bundle, which is loaded once when the class
 * initialises. A missing key returns the key wrapped in exclamation marks, such as
 * "!MergeWizard.1!".
 */
package com.evvelix.wizard.merge;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

  private static final String BUNDLE_NAME = "registration"; //$NON-NLS-1$

  private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
      .getBundle(BUNDLE_NAME);

  private Messages() {
  }

  public static String getString(String key) {
    try {
      return RESOURCE_BUNDLE.getString(key);
    } catch (MissingResourceException e) {
      return '!' + key + '!';
    }
  }
}
