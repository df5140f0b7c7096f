package com.umeng.socialize.bean;

/** Stand-in for the Umeng social SDK: the entity handed to listeners; the app reads nothing from it. */
public class SocializeEntity {
}
