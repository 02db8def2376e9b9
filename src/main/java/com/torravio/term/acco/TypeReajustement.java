/*
 * Maps the three readjustment kinds to the codes OPE, QUO and PRO, read through getProcess.
 */
package com.torravio.term.acco;

public enum TypeReajustement {
	
	OPERATION("OPE"),
	QUOTA("QUO"),
	PROCESS("PRO");
	
	private String process;
	
	TypeReajustement(String pProcess)
	{
		process=pProcess;
	}
	
	public String getProcess() throws Exception{
		return process;
	}

}
