/*
 * Builds validation rules from constraint nodes. The node's type attribute either names a built-in
 * validator or gives a class name that is loaded reflectively; a constructor taking the node and a
 * debug key is then invoked. With no type, or with "default" for response rules, the caller gets
 * the default validator instead. Reflection failures are printed and rethrown as
 * IllegalArgumentException.
 */
package ji.conversation.model;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Locale;

import ji.conversation.Constraint;
import ji.conversation.Filter;
import ji.conversation.validation.AvailableValidator;
import ji.conversation.validation.BooleanConstraint;
import ji.conversation.validation.DefaultResponseValidator;
import ji.conversation.validation.FixedValidator;
import ji.conversation.validation.NamedValidator;
import ji.conversation.validation.SimpleConstraint;

/**
 * Provides factory methods to instantiate static ResponseValidator occurrences.
 */
public class ConstraintFactory {
	
	/**
	 * Constructor signatures that reflected validator classes must provide: the concrete node
	 * class followed by the debug key String.
	 */
	private static final Class responseConstraintArgs[] =  {new jiResponseConstraintNode().getClass(), String.class};
	private static final Class questionConstraintArgs[] =  {new jiQuestionConstraintNode().getClass(), String.class};
	/**
	 * The built-in validator classes are captured once, when the class initialises, by creating an
	 * empty instance of each.
	 */
	private static final Class acceptValidatorClass = (SimpleConstraint.createEmpty().getClass());
	private static final Class fixedValidatorClass = (FixedValidator.createEmpty().getClass());
	private static final Class availableValidatorClass = (AvailableValidator.createEmpty().getClass());
	private static final Class booleanValidatorClass = (BooleanConstraint.createEmpty().getClass());
	
	/**
	 * A null node, an absent type or "default" gives DefaultResponseValidator. Types are lower-cased with
	 * Locale.ENGLISH, so "Fixed" matches "fixed". Any other value is passed to Class.forName as
	 * given.
	 */
	public static final Constraint createResponseConstraint(jiResponseConstraintNode validator, String debugKey) throws IllegalArgumentException {

		Constraint newValidator = null;
		Class type = null;
		String validatorType = null;
		if (validator!=null){
			validatorType = validator.getValue("type");
        }
		
		if (validatorType!=null){
			String className = validatorType;
			// The original spelling is kept in className for Class.forName. So "Accept" selects
			// the built-in class, while "pkg.MyRule" is loaded with its case intact.
			validatorType = validatorType.toLowerCase(Locale.ENGLISH);
			
			
			if ("accept".equals(validatorType)){
				type = acceptValidatorClass;
			} else if ("fixed".equals(validatorType)){
				type = fixedValidatorClass;
			} else if ("boolean".equals(validatorType)){
				type = booleanValidatorClass;
				
			} 
			// Any type other than "default" is instantiated here. For unmapped types, type stays
			// null and instantiateConstraint resolves className by name.
			if (!"default".equals(validatorType)) newValidator =  (Constraint)instantiateConstraint(debugKey, className, validator, type, responseConstraintArgs);
		}
		if (newValidator==null){
        	//default rule supported
            newValidator = new DefaultResponseValidator(debugKey);
		}
		return newValidator;
	}
	
	public static final ji.conversation.Filter createQuestionConstraint(jiQuestionConstraintNode namedValidator, String debugKey) throws IllegalArgumentException {
		Class type = null;
		String validatorType = null;
		if (namedValidator!=null){
			validatorType = namedValidator.getValue("type");
        }
		
		// Unlike the response path, the type is compared without lower-casing and there is no
		// "default" keyword. Anything other than available or enable is loaded as a class name.
		if ("available".equals(validatorType) || "enable".equals(validatorType)){
			type = availableValidatorClass;
		} 
		
		Filter newValidator =  (ji.conversation.Filter)instantiateConstraint(debugKey, validatorType, namedValidator, type, questionConstraintArgs);
		
		if (newValidator==null){
        	//default rule supported
			newValidator = new NamedValidator(debugKey);
		}
		
		return newValidator;
	}

	/**
	 * A null node or class name returns null, which both callers replace with their default
	 * validator. A preset type skips Class.forName.
	 */
	protected final static Object instantiateConstraint(String debugKey, String classname, jiConstraintNode validator, Class type, Class constArgs[]) throws IllegalArgumentException {
		Object ruleInstance = null;
        if (validator==null || classname==null){
            return ruleInstance;
        }
		Constructor aConstructor = null;
		
		try {
			type = (type==null) ? Class.forName(classname) : type;
			aConstructor = type.getConstructor(constArgs);
			ruleInstance = aConstructor.newInstance(new Object[] {validator, debugKey});
			
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
			throw new IllegalArgumentException("Class not found:  " + classname);
		} catch (SecurityException e2) {
			e2.printStackTrace();
			throw new IllegalArgumentException("Security prevents instantiation of " + classname + ":  " + e2.getMessage());
		} catch (NoSuchMethodException e3) {
			e3.printStackTrace();
			throw new IllegalArgumentException("Class " + type.getName() + " does not have correct constructor <init>(" + constArgs[0].getName() + ")");

		} catch (InstantiationException e4) {
			e4.printStackTrace();
			throw new IllegalArgumentException("Cannot instantiate Class " + classname + ":  " + e4.getMessage());

		} catch (IllegalAccessException e5) {
			e5.printStackTrace();
			throw new IllegalArgumentException("Class " + classname + " does not have correct constructor - public ResponseConstraint(jiConstraintNode node)");
		} catch (InvocationTargetException e6) {
			e6.printStackTrace();
			throw new IllegalArgumentException("Incorrect data provided for " + classname + ":  " + e6.getMessage());
		}
		return ruleInstance;
	}
}
