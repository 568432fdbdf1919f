/*
 * Declares an empty public class MSORDStatus with no fields or methods.
 */
package com.jalravik.cbmIlvManager.commands;

public class MSORDStatus {}
