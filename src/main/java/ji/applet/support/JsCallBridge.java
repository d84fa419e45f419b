/*
 * Invokes JavaScript functions in the browser page from Java, either through JSObject.call or by
 * building a call expression and passing it to eval. The first call() probes which of the two
 * works by defining a ping function in the window and calling it each way, then caches the chosen
 * mode in static state shared by every caller. call() always routes through a dispatch step: for
 * any target other than the window itself, it renames the function with a _proxy suffix and
 * prepends the handler name, so the window-level proxy receives the target id first.
 */
package ji.applet.support;

import java.util.StringTokenizer;

import app.util.GeneralUtil;
import netscape.javascript.JSObject;
import static ji.applet.support.AppletLog.trace;

/**
 * Utility class for calling Javascript methods on objects either directly by using the
 * call() function, or indirectly using eval().
 */

public class JsCallBridge
  {
    // 1 = call, 0 = eval, -1 = not determined yet
    private static int accessMode = -1;

    /**
     * Runs the probe only while accessMode is still -1; once set, the mode is never recomputed.
     * With a null window it returns without probing, which leaves the mode undetermined for a
     * later call. The probe passes dispatch false and the window as target, so ping is called by
     * its plain name. A mode counts as working only if it returns the string "ping" unchanged.
     */
    private static void ensureAccessMethod (JSObject jso, String handlerName)
      {
        if (jso==null)
          {
            trace(handlerName, "Cannot make JS calls to host - no parent window");
            return;
          }

        if (accessMode==-1)
          {
            trace(handlerName, "Testing JS access method");
            jso.eval("function ping(msg){try{return msg;}catch (e){throw \"Failed\";}}");

            int method = -1;

            // try and find the right method

            try
              {
                Object r = invokeMethod(jso, jso, "ping", new String[] { "ping" }, handlerName, 1, false);

                if (r instanceof String)
                  if ("ping".equals(r))
                    {
                      trace(handlerName, "Call method supported");
                      method = 1;
                    }
              } catch (Throwable th)
              {
                trace(handlerName, "Failure evaluating call access method: "+th.getMessage());
              }

            if (method==-1)
              {
                try
                  {
                    Object r = invokeMethod(jso, jso, "ping", new String[] { "ping" }, handlerName, 0, false);

                    if (r instanceof String)
                      if ("ping".equals(r))
                        {
                          trace(handlerName, "Eval method supported");
                          method = 0;
                        }
                  } catch (Throwable th)
                  {
                    trace(handlerName, "Failure evaluating eval access method: "+th.getMessage());
                  }
              }

            // Call mode is the fallback whenever neither probe echoed the value, for example when
            // both threw.
            if (method==-1) // default to the call method
              {
                trace(handlerName, "Cannot determine access method, defaulting to call");
                method = 1;
              }

            accessMode = method;
          } else trace(handlerName, "JS access method already enumerated as: "+(accessMode==1?"call":"eval"));
      }

    /**
     * Settles the access mode, then invokes with dispatch enabled. Passing the window itself as on
     * calls methodName directly; any other target gets the _proxy renaming done in invokeMethod.
     */
    public static Object call(JSObject jso, Object on, String methodName,
                              Object[] args, String handlerName) throws Exception
      {
        boolean dispatch = true;

        ensureAccessMethod(jso, handlerName);
        return invokeMethod(jso, on, methodName, args, handlerName, accessMode, dispatch);
      }

    private static Object invokeMethod(JSObject jso, Object on, String methodName,
    		Object[] args, String handlerName,
                                       int method, boolean dispatch) throws Exception
      {
        if (jso==null)
          {
            trace(handlerName, "Cannot make JS calls to host - no parent window");
            return null;
          }

        // Null args are treated as an empty list, so the array copy and the argument building
        // below need no null checks.
        if (args==null)
          args = new Object[0];

        if (dispatch)
          {
            // Example: call(window, handler, "install", {}, "h1") ends up invoking
            // install_proxy("h1").
            if (jso!=on)
              {
                // the ID will serve as a target environment to call the dispatch function
                // other arguments will be put after this target

                methodName += ("_proxy");

                Object[] args2 = new Object[args.length+1];
                args2[0] = handlerName;
                System.arraycopy(args, 0, args2, 1, args.length);
                args = args2;
              }
          }

        if (method==0)
          {
            try
              {
                String js = methodName+"("+toJsArgs(args)+");";

                // Only undispatched calls may eval on a custom JSObject. Everything else,
                // including every call made through call(), evaluates in the window.
                if (!dispatch)
                  if (on instanceof JSObject)
                    {
                      trace(handlerName, "Calling (eval) "+js);
                      Object result = ((JSObject)on).eval(js);
                      trace(handlerName, "Result "+result);
                      return result;
                    }

                trace(handlerName, "Calling (eval) "+js);
                Object result = jso.eval(js);
                trace(handlerName, "Result "+result);
                return result;

              } catch (Exception e)
              {
                trace(handlerName, "Unable to call: "+e.getMessage());
                throw e;
              }
          } else
            {
              try
                {
                  // toJsArgs replaces null entries with empty strings in the array it receives, so
                  // the clone keeps the args later given to JSObject.call unchanged; this string
                  // is only used for tracing.
                  String js = methodName+"("+toJsArgs(args.clone())+");";
                  trace(handlerName, "Calling (call) "+js);
                  Object result = null;

                  JSObject jsObj = jso;

                  if (!dispatch)
                    {

                      if (on instanceof JSObject)
                        {
                          trace(handlerName, "Source is custom object");
                          jsObj = (JSObject)on;
                        } else trace(handlerName, "Source is window");
                    } else trace(handlerName, "Source is window");

                  // if this method is reachable by a number of
                  // package.class.method(...),

                  int p = methodName.lastIndexOf('.');

                  // Dotted names are resolved by walking members from the starting object. For
                  // example, "a.b.run" fetches member a, then b from it, then calls run on b. Each
                  // intermediate member must be a JSObject, or the cast throws, which is logged
                  // and rethrown below.
                  if (p>-1)
                    {
                      trace(handlerName, "Event handler method is behind some member variables");
                      String meth = methodName.substring(p+1);
                      String memberPath = methodName.substring(0, p);
                      StringTokenizer st = new StringTokenizer(
                        memberPath, ".");

                      while (st.hasMoreTokens())
                        {
                          String member = st.nextToken();

                          if (!GeneralUtil.isBlank(member))
                            {
                              trace(handlerName, "Traversing member "+member);
                              jsObj = (JSObject)jsObj.getMember(member);
                            } else trace(handlerName, "Empty member "+member);
                        }

                      methodName = meth;
                    }

                  trace(handlerName, "Calling method "+methodName);
                  result = jsObj.call(methodName, args);
                  trace(handlerName, "Result "+result);
                  return result;
                } catch (Exception e)
                {
                  trace(handlerName, "Unable to call: "+e.getMessage());
                  throw e;
                }
            }
      }

    /**
     * Renders values as a comma-separated JavaScript argument list. Strings become double-quoted
     * literals, other values use their toString form, and null entries become empty strings, which
     * are written back into the given array. Example: {"a\"b", 5, null} yields "a\"b",5,"". A null
     * array yields an empty string.
     */
    static String toJsArgs(Object[] args)
      {
        String argList = "";

        if (args!=null)
          {
            for (int i = 0; i<args.length; i++)
              {
                if (args[i]==null)
                  args[i] = "";

                // escape backslashes first, then quotes and line breaks, so the value stays inside the JS string literal
                if (args[i] instanceof String)
                  argList += "\""+GeneralUtil.replace(GeneralUtil.replace(GeneralUtil.replace(GeneralUtil.replace((String)args[i], "\\", "\\\\"), "\"", "\\\""), "\n", "\\n"), "\r", "\\r")+"\"";
                else argList += args[i];

                if (i<args.length-1)
                  argList += ",";
              }
          }

        return argList;
      }
  }
