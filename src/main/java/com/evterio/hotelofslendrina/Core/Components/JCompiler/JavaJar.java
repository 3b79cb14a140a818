/*
 * Runs script callbacks behind a catch-all that sends any Exception or Error to the Console
 * instead of letting it escape. It also turns a throwable's stack trace into text, trimmed at the
 * frame where these wrappers or the component runner call into script code.
 */
package com.evterio.hotelofslendrina.Core.Components.JCompiler;

import com.evterio.hotelofslendrina.Core.Components.Console.Console;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.BooleanInterface;
import com.evterio.hotelofslendrina.Core.Components.JCompiler.Interfaces.Interface;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.LinkedList;
import java.util.List;

public class JavaJar {
	public static void execute(Interface interfaceListener){
		// A null listener throws NullPointerException, which is not caught because it is raised
		// before the try.
		if (interfaceListener == null){
			throw new NullPointerException("interfaceListener can't be null");
		}
		else {
			try {
				interfaceListener.run();
			} catch (Exception e) {
				Console.log(e);
			} catch (java.lang.Error e) {
				Console.log(e);
			}
		}
	}
	
	/**
	 * Returns the listener's result, or false when the listener throws.
	 */
	public static boolean execute(BooleanInterface interfaceListener){
		if (interfaceListener == null){
			throw new NullPointerException("interfaceListener can't be null");
		}
		else {
			try {
				return interfaceListener.run();
			} catch (Exception e) {
				Console.log(e);
			} catch (java.lang.Error e) {
				Console.log(e);
			}
		}
		return false;
	}

	/**
	 * Dispatches to the typed overloads below; every path ends in Console.log.
	 */
	public static void log(Throwable e){
		if (e instanceof java.lang.Error) log((java.lang.Error) e);
		else if (e instanceof Exception) log((Exception) e);
		else {
			Console.log(e);
		}
	}
	
	public static void log(java.lang.Error e){
		Console.log(e);
	}
	
	public static void log(Exception e){
		Console.log(e);
	}

	/**
	 * Collects each chunk that PrintWriter writes as one list element. It then keeps the entries
	 * before the first one that contains either marker frame, so the callers' own frames are
	 * dropped.
	 */
	public static List<String> throwableToStringList(Throwable e){
		final List<String> compillerOutputs = new LinkedList<>();
		Writer writer = new Writer() {
			@Override
			public void write(char[] cbuf, int off, int len) throws IOException {
				String text = new String(cbuf);
				String destTest = text.substring(off, len);
				compillerOutputs.add(destTest);
			}

			@Override
			public void flush() throws IOException {

			}

			@Override
			public void close() throws IOException {

			}
		};
		e.printStackTrace(new PrintWriter(writer));
		List<String> strs = new LinkedList<>();
		for (String compillerError : compillerOutputs) {
			if (compillerError.contains("at com.evterio.hotelofslendrina.Core.Components.JCompiler.JavaJar.execute")
					|| compillerError.contains("at com.evterio.hotelofslendrina.Engines.Engine.VOS.ComponentsV2.JavaComponent.JavaComponent$2.run(JavaComponent.java:105)")){
				break;
			}
			strs.add(compillerError);
		}
		return strs;
	}
}
