/*
 * Supplies a tree of package names, as plain strings, built from the source folders of the given
 * Java projects. getElements must run first, because it fills allPackages and returns the
 * top-level names. getChildren, hasChildren and getParent then work only on strings, and
 * getChildren rescans allPackages on each call. Nothing is kept across getElements calls, so
 * projects set by setJavaProjects show up on the next one.
 */
package com.evvelix.launching.core;

import java.util.ArrayList;

import org.eclipse.jdt.core.IJavaElement;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.IPackageFragment;
import org.eclipse.jdt.core.IPackageFragmentRoot;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

class PackagesContentProvider implements ITreeContentProvider
{
	// the package will be allowed from only the given java projects
	private IJavaProject[] javaProjects;
	/**
	 * Each kept package name once; filled by getElements and read by getChildren.
	 */
	private ArrayList allPackages;
	
	PackagesContentProvider(IJavaProject[] javaProjects){
		this.allPackages = new ArrayList();
		this.javaProjects = javaProjects;
	}
	
	/**
	 * A child is a name whose text before its last dot equals the parent exactly: for
	 * "org.example", "org.example.util" counts but "org.example.util.io" and "org.examples" do
	 * not.
	 */
	public Object[] getChildren(Object parentElement)
	{
		String completePackageName = (String)parentElement;
		String packageName = null;
		
		ArrayList childs = new ArrayList();
		
		for(int i = 0; i < this.allPackages.size(); i++)
		{
			packageName = (String)this.allPackages.get(i);
			
			if(packageName.startsWith(completePackageName))
			{
				int index = packageName.lastIndexOf('.');
				if(index == -1) continue;
				String parentPackage = packageName.substring(0, index);

				if(parentPackage.equals(completePackageName) && !childs.contains(packageName))
				{
					childs.add(packageName);
				}
			}
		}
		return childs.toArray();
	}
	
	public Object getParent(Object element)
	{
		String completePackageName = (String)element;
		// Top-level names, which have no dot, have no parent and give null.
		if(completePackageName.lastIndexOf('.') > 0)
		{
			return completePackageName.substring(0, completePackageName.lastIndexOf('.'));
		}
		return null;
	}
	
	public boolean hasChildren(Object element)
	{
		Object[] childs = this.getChildren(element);
		if(childs == null) return false;
			
		return childs.length > 0;
	}
	
	/**
	 * Only source roots are read, so library jars are ignored; a root whose children cannot be
	 * read is skipped and the rest still count.
	 */
	private IPackageFragment[] getSourcePackageFragments(IJavaProject javaProject) throws JavaModelException {
		ArrayList packages = new ArrayList();
		IPackageFragmentRoot[] packageFragmentRoots = javaProject.getPackageFragmentRoots();
		for(int i = 0; i < packageFragmentRoots.length; i++){
			if(packageFragmentRoots[i].getKind() == IPackageFragmentRoot.K_SOURCE){//Source packages
				IPackageFragmentRoot packageFragmentRoot = packageFragmentRoots[i];
				try {
					IJavaElement[] javaElements = packageFragmentRoot.getChildren();
					for(int j = 0; j < javaElements.length; j++){
						packages.add(javaElements[j]);
					}
				} catch (JavaModelException exp) {
					
				}
			}
		}
		IPackageFragment[] sourcePackage = new IPackageFragment[packages.size()];
		packages.toArray(sourcePackage);
		return sourcePackage;
	}
	
	/**
	 * Rebuilds allPackages on every call, removing duplicates across projects. The default package
	 * and EvveLix's own packages are left out. Packages that hold only subpackages are kept so
	 * every tree node has its parent.
	 */
	public Object[] getElements(Object inputElement)
	{
		this.allPackages.clear();
		IJavaProject[] javaProjects= getSelectedProjects();
		for(int k = 0; k < javaProjects.length; k++){
			IJavaProject javaProject = javaProjects[k];
			try
			{
				IPackageFragment[] packages = getSourcePackageFragments(javaProject);
				for(int i = 0; i < packages.length; i++)
				{
					if(packages[i].getKind() == IPackageFragmentRoot.K_SOURCE 
							&& !packages[i].isDefaultPackage()
							&& (packages[i].hasSubpackages() || packages[i].containsJavaResources())){
	    				String element = packages[i].getElementName();
	    				if (!element.startsWith("com.evvelix") && !element.startsWith("evvelix") && !this.allPackages.contains(element)) {
	    					this.allPackages.add(element);
	    				}
	    			}
				} 
			}
			catch(JavaModelException ex){}
		}
		
		ArrayList topLevelPackages = new ArrayList();
		
		for(int i = 0; i < this.allPackages.size(); i++)
		{
			String eachPackage = (String)this.allPackages.get(i);
			// Only names without a dot become roots; deeper names are reached through getChildren.
			if(eachPackage.indexOf('.') == -1)
			{
				if( !topLevelPackages.contains(eachPackage))	
				{
					topLevelPackages.add(eachPackage);
				}
			}
		}
		
		return topLevelPackages.toArray();
	}
	
	public void dispose()
	{
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	}
	
	private IJavaProject[] getSelectedProjects() {
		return this.javaProjects;
	}
	
	/**
	 * Takes effect on the next getElements call; allPackages keeps the old names until then.
	 */
	void setJavaProjects(IJavaProject[] javaProjects){
		this.javaProjects = javaProjects;
	}
}
