package com.evvelix.core;

public class CoreConstants {

	/**
	 * Nature identifier for traces projects; unlike PLUGIN_ID it uses the
	 * com.evvelix.inst.wizard prefix.
	 */
	public static final String TRACES_PROJECT_NATURE_ID = "com.evvelix.inst.wizard.tracesProjectNature";
}
