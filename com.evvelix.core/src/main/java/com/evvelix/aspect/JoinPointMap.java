package com.evvelix.aspect;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The join points of trace files.
 */
public class JoinPointMap {

	/**
	 * Writes the join points of the given trace files, in order, as one trace
	 * file; the indexes of each file follow those of the files before it.
	 */
	public static List mergeFiles(String[] traceFiles, String outputFile) throws IOException, ClassNotFoundException {
		ArrayList merged = new ArrayList();
		long offset = 0;
		for (int i = 0; i < traceFiles.length; i++) {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(traceFiles[i]));
			List list;
			try {
				list = (List) in.readObject();
			} finally {
				in.close();
			}
			long next = offset;
			for (int j = 0; j < list.size(); j++) {
				SequenceJoinPoint jp = (SequenceJoinPoint) list.get(j);
				jp.index += offset;
				next = Math.max(next, jp.index + 1);
				merged.add(jp);
			}
			offset = next;
		}
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(outputFile));
		try {
			out.writeObject(merged);
		} finally {
			out.close();
		}
		return merged;
	}
}
