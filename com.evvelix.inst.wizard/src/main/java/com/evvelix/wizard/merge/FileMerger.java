package com.evvelix.wizard.merge;

/**
 * Has no members; MergeWizard merges through JoinPointMap.mergeFiles.
 */
public class FileMerger{
	
}
