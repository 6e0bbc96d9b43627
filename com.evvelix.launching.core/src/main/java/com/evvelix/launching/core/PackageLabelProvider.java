/*
 * Labels package-name strings by their last segment, e.g. "org.example.util" shows as "util", with
 * no images; listeners are only stored and removed, and no property ever changes a label.
 */
package com.evvelix.launching.core;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

class PackageLabelProvider implements ILabelProvider
{
	private List listeners;	
		
	public PackageLabelProvider()
	{
		this.listeners = new ArrayList();
	}
			
	public String getText(Object element)
	{
		String packageName = (String)element;
		int index = packageName.lastIndexOf('.');
		// A name with no dot is its own label.
		if(index == -1) return packageName;
		return packageName.substring(index + 1);
	}
		
	public Image getImage(Object element)
	{
		return null;
	}
		
	public void addListener(ILabelProviderListener listener)
	{
		this.listeners.add(listener);
	}
			
	public void dispose()
	{	
	}
	
	public boolean isLabelProperty(Object element, String property)
	{		
		return false;
	}
	
	public void removeListener(ILabelProviderListener listener){
		this.listeners.remove(listener);
		
	}
}
