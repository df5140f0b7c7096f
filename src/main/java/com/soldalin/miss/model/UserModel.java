/*
 * Serializable holder for a user's profile, level, points and sign value. canSignin starts true.
 */
package com.soldalin.miss.model;

import java.io.Serializable;

public class UserModel implements Serializable {
	
	public boolean canSignin = true;
	
	public int uid;
	public String nickname;
	public String avatar;
	public int level;
	public int points;
	public int sign;
}
