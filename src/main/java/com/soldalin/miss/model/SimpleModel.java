/*
 * Groups two small holders: a points value defaulting to 0 and a praised flag defaulting to false.
 */
package com.soldalin.miss.model;

public class SimpleModel {
	
	public static class AddPointModel {
		public int addPoint = 0;
	}

	public static class PraiseModel {
		public boolean praised = false; 
	}
}
