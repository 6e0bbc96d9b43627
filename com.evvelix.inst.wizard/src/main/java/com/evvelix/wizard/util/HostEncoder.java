/*
 * Builds a per-machine key from the local host name, optionally joined with the user name, and
 * turns it into a reversible text form. encode pads the text with '@' to whole 4-character blocks,
 * then jumbleString reverses each block and inserts a filler character after every character,
 * doubling its length. decode takes every second character of each 8-character block, reverses it
 * back and strips the trailing '@' padding.
 */
package com.evvelix.wizard.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Random;

/**
 * Simple class for encoding and decoding of strings.
 */

public class HostEncoder {
	private static char[] chars = {'a', 'e', 'Q', 'p', 'Y', 'e', 'S',
	'h', 'R', 'o', 'q', 'z', 'T', 'v', 'm', 'B', 'l',
	'g', 'x', 'r', 'F', 'H', 't', 'Z'};             
	
	private static int blockLength = 4;
	
	private static Random random = new Random();
	
	private static int getSeed() {
		return random.nextInt(chars.length);
	}
	
	private static String encode(String source) {		
		String str = "";		
		// A length already divisible by 4 still gets 4 '@'; for "boston123" (9 chars) 3 are added,
		// giving 3 blocks and a 24-character result.
		int spaces = blockLength - source.length() % blockLength; //pad one more		
		for (int p = 0; p < spaces; p++)
        	source += '@';
		for (int i = 0; source.length() >= i + blockLength; i += blockLength) {
			// A fresh random seed per block means encoding the same text twice gives different
			// output, but decode ignores the filler characters, so both decode alike.
			int seed = getSeed();
			String s = jumbleString(source.substring(i, i + blockLength), seed);
			str += s;			
		}		
		return str;
	}
	
	public static String decode(String source) {		
		String str = "";
		// Input length must be a multiple of 8, or substring throws.
		for (int i = 0; i < source.length(); i += (blockLength * 2)) {
			String s = unjumbleString(source.substring(i, i + (blockLength * 2)));
			str += s;			
		}		
		return removeSpaces(str);
	}
	
	// Reverses the block and interleaves a filler character after each of its characters
	private static String jumbleString(String block, int init) {		
		StringBuffer sb = new StringBuffer(block);
		sb.reverse();				
		// i also advances inside insert, so the loop inserts fillers at positions 1, 3, 5 and 7,
		// cycling through chars from the seed.
		for (int i = 0; i < blockLength * 2; i++) {
			int index = init % chars.length;				
			sb.insert(++i, chars[index]);
			init++;
		}
		return sb.toString();
	}
		
	private static String removeSpaces(String str) {
		// Real trailing '@' characters in the source are also removed.
		while(str.length() > 0 && str.charAt(str.length() - 1) == '@') {
			str = str.substring(0, str.length() - 1);
		}
		return str;		
	}
	
	private static String unjumbleString(String block) {
		char[] ca = new char[blockLength];
		for (int i = 0, j = 0; i < blockLength * 2; ++i, ++j) {			
			ca[j] = block.charAt(i);
			++i;
		}
		StringBuffer sb = new StringBuffer(new String(ca));
		sb.reverse();		
		return sb.toString();
	}

	public static String getRealHostKey(String type) throws UnknownHostException {
		String s = "";
		String hostName = InetAddress.getLocalHost().getHostName();
		String userName = System.getProperty("user.name");			
		// Any other type yields an empty string, which encodes as one padded block.
		if ("Evaluation".equals(type)) {				
			s = hostName + "####" + userName;
		} else if ("Full".equals(type)) {
			s = hostName;
		}
		return s;
	}
	
	public static String getHostName() throws UnknownHostException {		
		return InetAddress.getLocalHost().getHostName();
	}
	
	public static String getHostKey(String type) throws UnknownHostException {
		String s = getRealHostKey(type);				
		return HostEncoder.encode(s);
	}
	
	public static void main(String[] args) throws Exception {
		String s = "boston123";
		String e = encode(s);
		System.out.println(e);
		
		e = encode(s);
		System.out.println(e);
		
		e = encode(s);
		System.out.println(e);
		
		e = encode(s);
		System.out.println(e);
		
		e = encode(s);
		System.out.println(e);
		
		String d = decode(e);
		System.out.println("---" + removeSpaces(d) + "---");
		
		String realHostKey = getRealHostKey("Evaluation");
		System.out.println("Real host key:" + realHostKey);

		String encHostKey = getHostKey("Evaluation");
		System.out.println("Encoded host key:" + encHostKey);
		System.out.println("Decoded host key:" + decode(encHostKey));
	}
	

}
