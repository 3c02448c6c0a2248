/*
 * Shared string keys for dialogue states and client pointers; List.handleList sets List_Action as
 * the pointer after building the bill list.
 */
package com.infosys.finacle.voicebanking.common;

public class Constants {

	public final static String Question = "Question";
	public static final String Action_Parameter = "Action.Parameter";
	public final static String List = "List";
	public final static String Processed = "Processed";
	public final static String Parameters = "Parameters";
	public final static String Parameters_Processed = "Parameters_Processed";
	public final static String Confirm = "Confirm";
	public final static String Confirm_Processed = "Confirm_Processed";
	public final static String List_Action = "List_Action";
	public final static String Action_List = "Action_List";
	public final static String Action_Confirm ="Action_Confirm";
	public static final String Action_ParameterAndConfirm = "Action_ParameterAndConfirm";
	/**
	 * The name Service maps to the value Execute, so compare against the value, not the name.
	 */
	public final static String Service = "Execute";
}
