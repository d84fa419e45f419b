/*
 * Looks up public methods by name or by parameter types and invokes them reflectively on a held
 * target. The methods array, filled by the two-argument constructor or a loadMethods variant, is
 * shared by every lookup, so with the name-only constructor loadMethods must run before any
 * lookup. The invokeN methods log any failure under name and return null, while invoke2Rethrow,
 * and through it invokeByName2, pass exceptions to the caller. release drops both target and
 * methods.
 */
package app.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import valritor.logging.jiLogManager;

public class ReflectiveInvoker {
    /**
     * Public methods only, inherited ones included, as returned by Class.getMethods, whose order
     * is unspecified.
     */
    Method[] methods = null;
    /**
     * Receiver for every invoke; when null only static methods can run, since Method.invoke
     * rejects a null receiver for instance methods with NullPointerException.
     */
    Object target = null;
    /**
     * Used only as the tag when exceptions are logged, not as a method name.
     */
    String name = null;
    
    public ReflectiveInvoker(String name) {
    	this.name = name;
    }
    
    public ReflectiveInvoker(Object target, String name) {
        this.target = target;
        this.name = name;
        // Uses the target's runtime class, so methods declared only on the concrete subclass are
        // found.
        methods = target.getClass().getMethods();
    }
    
    public void loadMethods (Class clazz) {
        methods = clazz.getMethods();
    }

    public void loadMethodsByClassName(String className) throws Exception {
        // Methods loaded from a class other than the target's, unless static, make Method.invoke
        // throw IllegalArgumentException.
        loadMethods(Class.forName(className));
    }

    public void loadMethodsFromLoader(String className, String loaderName) throws Exception {
    	loadMethods(GeneralUtil.loadClassWith(className, loaderName));
    }
    
    public final void printMethods() {
        // Prints the target, not the class, so after the name-only constructor the header shows
        // null.
        System.out.println("Methods for "+target+"...");
        if (methods != null) {
            for (int i=0; i < methods.length; ++i) {
                System.out.println(i+": "+methods[i]);
            }
        }
    }

    public final static Method findMethod(Class clazz, String methodName, 
                                          Class[] types, String logTag) {
            
        Method method = null;

        try { 
            // Exact public lookup; a NoSuchMethodException or other failure is logged under logTag
            // and null is returned.
            method = clazz.getMethod(methodName, types); 
        } catch (Exception e) { 
            jiLogManager.handleException(logTag, e); 
        }

        return method;
    } 

    public final Method findMethodByName(String methodName) {
        Method method = null;
        
        // The first name match wins, so among overloads the one chosen depends on getMethods
        // order.
        for (int i=0; i < methods.length; ++i) {
            if (methods[i].getName().equals(methodName)) {
                method = methods[i];
                break;
            }
        } 
        
        return method;
    }

    public final Method findMethodByTypeNames(String methodName, final String[] typeNames) {
        Method method = null;
        
        try {
            Class[] types = null;
            
            // Null typeNames gives null types, which findMethodByTypes treats as a request for a
            // no-parameter method. Each name must be a Class.forName binary name such as
            // java.lang.String; a primitive name like int fails, is logged, and null is returned.
            if (typeNames != null) {
                types = new Class[typeNames.length];
    
                for (int i=0; i < typeNames.length; ++i) {
                    String typeName = typeNames[i];
                    types[i] = Class.forName(typeName);
                }
            }
            
            method = findMethodByTypes(methodName, types);
            
        } catch (Exception e) { 
            jiLogManager.handleException(name, e); 
        }
        
        return method;
    }   

    public final Method findMethodByTypes(String methodName, final Class[] types) {
        Method method = null;
        
        // Both null and an empty array ask for a method without parameters.
        boolean emptyClassesWanted = types == null;
        if (!emptyClassesWanted) {
            emptyClassesWanted = types.length == 0;
        }
        
        for (int i=0; i < methods.length; ++i) {
            if (methods[i].getName().equals(methodName)) {

                Class[] methodClasses = methods[i].getParameterTypes();
                boolean emptyMethodClasses = methodClasses == null;
                if (emptyClassesWanted) {
                    if (!emptyMethodClasses) {
                        emptyMethodClasses = methodClasses.length == 0;
                    }
                }

                if (emptyClassesWanted) {
                    if (emptyMethodClasses) {
                        method = methods[i];
                        break;
                    } else {
                        // only a method without parameters matches
                        continue;
                    }
                }
                
                // Types are compared by class name, not identity, so a same-named class from
                // another loader matches; a wrong parameter count fails, and String does not match
                // a parameter declared as Object.
                boolean classMatches = types.length == methodClasses.length;
                for (int c=0; c < types.length && classMatches; ++c) {
                    Class type = types[c];
                    Class methodClass = methodClasses[c];
                    classMatches = type.getName().equals(methodClass.getName());
                }
                
                if (classMatches) {
                    method = methods[i];
                    break;
                }
            }
        }
        
        return method;
    }
    
    public final Method requireMethod(String methodName, boolean withExceptions) throws Exception {
        Method method = null;
        
        for (int i=0; i < methods.length; ++i) {
            if (methods[i].getName().equals(methodName)) {
                method = methods[i];
                break;
            }
        } 
        
        if (method == null) {
            // For invokeNoArgsByName and invokeByName1, 3, 4 and 5, this is the only exception
            // that reaches the caller, since their invoke methods catch and log the rest.
            throw new Exception("Method "+methodName+" not found! in object: "+target);
        }
        
        return method;
    }
    
    public final Object invokeNoArgsByName(String methodName) throws Exception {
        return this.invokeNoArgs(requireMethod(methodName, true));
    }

    public final Object invokeNoArgs(Method method) {
        // Stays null on failure, so a null result may be a void method, a null return or a logged
        // exception.
        Object result = null;
        
        try {
            // An empty array fits only a no-parameter method; otherwise Method.invoke throws
            // IllegalArgumentException, which is logged and gives null.
            Object[] emptyParams = {};
            result = method.invoke(target, emptyParams);
        } catch (Exception e) {
            jiLogManager.handleException(name, e);
        }
        
        return result;
    }

    public final Object invokeByName1(String methodName, Object param1) throws Exception {
        return this.invoke1(requireMethod(methodName, true), param1);
    }

    public final Object invoke1(Method method, Object param1) {
        Object result = null;
        
        try {
            Object[] params = new Object[1];
            params[0] = param1;
            result = method.invoke(target, params);
        } catch (Exception e) {
            jiLogManager.handleException(name, e);
        }
        
        return result;
    }


    public final Object invokeByName2(String methodName, Object param1, Object param2) throws Exception {
        // Uses the rethrowing variant, unlike the other invokeByName methods, so the called
        // method's own exceptions reach the caller unwrapped.
        return this.invoke2Rethrow(requireMethod(methodName, true), param1, param2);
    }
    
    /**
     * Delegates to invoke2Rethrow, so a missing method and exceptions from the called method both
     * reach the caller.
     */
    public final Object invokeByName2Rethrow(String methodName, Object param1, Object param2) throws Exception {
        return this.invoke2Rethrow(requireMethod(methodName, true), param1, param2);
    }

    public final Object invoke2(Method method, Object param1, Object param2) {
        Object result = null;
        
        try {
            Object[] params = new Object[2];
            params[0] = param1;
            params[1] = param2;
            result = method.invoke(target, params);
        } catch (Exception e) {
            jiLogManager.handleException(name, e);
        }
        
        return result;
    }


    public final Object invoke2Rethrow(Method method, Object param1, Object param2) throws Exception {
        Object result = null;
        
        try {
            Object[] params = new Object[2];
            params[0] = param1;
            params[1] = param2;
            result = method.invoke(target, params);
        } 
        catch (InvocationTargetException e) {
            // Unwraps the called method's exception so callers see it directly; a Throwable that
            // is neither Exception nor Error leaves the wrapper to be thrown.
            Throwable origException = e.getTargetException();
            if (origException instanceof Exception) {
                throw (Exception) origException;
            }
            
            if (origException instanceof Error) {
                throw (Error) origException;
            }
            
            throw e;
        }
        catch (Exception e) {
            // Access and argument errors from Method.invoke are rethrown as they are.
            throw e;
        }
        
        return result;
    }
    
    public final Object invokeByName3(String methodName, Object param1, Object param2, Object param3) throws Exception {
        return this.invoke3(requireMethod(methodName, true), param1, param2, param3);
    }

    public final Object invoke3(Method method, Object param1, Object param2, Object param3) {
        Object result = null;
        
        try {
            Object[] params = new Object[3];
            params[0] = param1;
            params[1] = param2;
            params[2] = param3;
            result = method.invoke(target, params);
        } catch (Exception e) {
            jiLogManager.handleException(name, e);
        }
        
        return result;
    }

    public final Object invokeByName4(String methodName, Object param1, Object param2, 
                                                         Object param3, Object param4) throws Exception {
        return this.invoke4(requireMethod(methodName, true), param1, param2, param3, param4);
    }

    public final Object invoke4(Method method, Object param1, Object param2, 
                                               Object param3, Object param4) {
        Object result = null;
        
        try {
            Object[] params = new Object[4];
            params[0] = param1;
            params[1] = param2;
            params[2] = param3;
            params[3] = param4;
            result = method.invoke(target, params);
        } catch (Exception e) {
            jiLogManager.handleException(name, e);
        }
        
        return result;
    }

    public final Object invokeByName5(String methodName, Object param1, Object param2, 
                                                         Object param3, Object param4,
                                                         Object param5) throws Exception {
        return this.invoke5(requireMethod(methodName, true), param1, param2, param3, param4, param5);
    }
    
    public final Object invoke5(Method method, Object param1, Object param2, 
                                               Object param3, Object param4,
                                               Object param5) {
        Object result = null;
        
        try {
            Object[] params = new Object[5];
            params[0] = param1;
            params[1] = param2;
            params[2] = param3;
            params[3] = param4;
            params[4] = param5;
            result = method.invoke(target, params);
        } catch (Exception e) {
            jiLogManager.handleException(name, e);
            
            // Logs the wrapper and then the called method's own exception, so the cause also
            // appears under name.
            if (e instanceof InvocationTargetException) {
                InvocationTargetException ite = (InvocationTargetException) e;
                Throwable origException = ite.getTargetException();
                jiLogManager.handleException(name, origException);
            }
        }
        
        return result;
    }
    
    
    public final void release() {
        // Afterwards lookups need a new loadMethods call, and invoking an instance method fails
        // and is logged.
        target = null;
        methods = null;
    }
    
}
