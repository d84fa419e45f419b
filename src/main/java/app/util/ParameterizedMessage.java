/*
 * Implements Message by storing a message constant with either string arguments or argument
 * indexes and handing them to Messages for rendering. Each rendering method tries the args form
 * first, then the index form, then the plain form. The log text is rendered in English on first
 * request and cached, unless a constructor supplied it.
 */
package app.util;

import version.res.Messages;
import valritor.logging.jiLogManager;

public class ParameterizedMessage implements Message {

   /**
    * Null, so the constructors that take no key leave key null, and the (int, String[]) one leaves
    * the log message null too.
    */
   private static final String defaultId = null;
   
   private String key;
   private int constant;
   private String[] args;
   private int[] argIndexes;
   private String logMessage;
   
   public ParameterizedMessage(String key, int constant, String[] args, String logMessage) {
       this.constant = constant;
       this.args = args;
       this.key = key;
       this.logMessage = logMessage;
   }

   public ParameterizedMessage(int constant, String[] args, String logMessage) {
       this(defaultId, constant, args, logMessage);
   }

   public ParameterizedMessage(String key, int constant, int[] argIndexes, String logMessage) {
       this.constant = constant;
       this.argIndexes = argIndexes;
       this.key = key;
       this.logMessage = logMessage;
   }

   public ParameterizedMessage(String key, int constant, String[] args) {
       this.constant = constant;
       this.args = args;
       this.key = key;
   }

   public ParameterizedMessage(String key, int constant) {
       this(key, constant, (int[]) null, null);
   }

   public ParameterizedMessage(int constant, String[] args) {
       this(constant, args, defaultId);
   }

   public ParameterizedMessage(String key, int constant, int[] argIndexes) {
       this(key, constant, argIndexes, null);
   }

   public ParameterizedMessage(int constant) {
       this(defaultId, constant, (int[]) null, null);
   }

   public String getMessageWithParentId(final String parentId) {
       if (args != null) {
           return Messages.getMessage(constant, parentId, args);
       } else if (argIndexes != null) {
           return Messages.getMessage(constant, argIndexes, parentId);
       } 
       return Messages.getMessage(constant, parentId);
   }

   public String getMessageWithLanguage(final String language) {
       String result = null;
       
       try {
           if (args != null) {
               result = Messages.getMessageInLanguage(constant, args, language, key);
           } else if (argIndexes != null) {
               result = Messages.getMessageInLanguage(constant, argIndexes, language, key);
           } else {
               result = Messages.getMessageInLanguage(constant, language, key);
           }
       } catch (Exception e) {
           // Any exception from Messages is logged under key, and the exception's message, which
           // may be null, becomes the result.
           jiLogManager.handleException(key, e);
           result = e.getMessage();
       }
       
       return result;
   }

   public int getMessageConstant() {
       return this.constant;
   }

   public String[] getMessageArgs() {
       return this.args;
   }
   
   public String getLogMessage() {
       if (logMessage == null) {
           // Rendered lazily in English and cached; a failed render caches the exception text, and
           // a null result is rendered again on the next call.
           this.logMessage = getMessageWithLanguage("en");
       }
       
       return this.logMessage;
   }
   

}
