/*
 * Null-check helpers that throw IllegalStateException or IllegalArgumentException after stripping
 * this class's own frames from the stack trace, so the trace begins at the caller. nullSafeEquals
 * compares two values where either may be null.
 */
package app.nullcheck;

import java.util.Arrays;

public class NullChecks{
	private NullChecks(){}
	public static void checkNotNull(Object object,String message){
		if(object==null)
			throw filterOwnStackTrace(new IllegalStateException(message+" must not be null"));
	}
	public static void checkNotNullParameter(Object object,String paramName){
		if(object==null)
			throwParameterIsNull(paramName);
	}
	private static void throwParameterIsNull(String paramName){
		// Index 3 skips getStackTrace, this method and checkNotNullParameter, so the frame found
		// is the code that called checkNotNullParameter.
		StackTraceElement caller = Thread.currentThread().getStackTrace()[3];
		String className = caller.getClassName();
		String methodName = caller.getMethodName();

		IllegalArgumentException ex = new IllegalArgumentException(
				"Parameter specified as non-null is null: method " + className + "." + methodName + ", parameter " + paramName);

		throw filterOwnStackTrace(ex);
	}
	public static boolean nullSafeEquals(Object a,Object b){
		return a==null?b==null:a.equals(b);
	}

	private static <T extends Throwable> T filterOwnStackTrace(T t){
		String myName = NullChecks.class.getName();
		return trimStackTrace(t,myName);
	}

	static <T extends Throwable> T trimStackTrace(T throwable,String classNameToTrim){
		StackTraceElement[] stackTrace = throwable.getStackTrace();
		int len = stackTrace.length;

		// find the LAST occurrence of our class name
		int lastIdx = -1;
		// For example, frames [NullChecks, NullChecks, Caller, Main] give lastIdx 1, so only
		// Caller and Main remain. With no match, lastIdx stays -1 and the whole trace is kept.
		for(int i=0;i<len;i++){
			if(classNameToTrim.equals(stackTrace[i].getClassName())){
				lastIdx = i;
			}
		}

		int firstIdx = lastIdx + 1;

		// If we found it, slice everything after it; otherwise keep full stack
		throwable.setStackTrace(Arrays.copyOfRange(stackTrace,firstIdx,len));

		return throwable;
	}
}
