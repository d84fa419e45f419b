/*
 * Declares an empty public class with no fields, methods or explicit constructors.
 */
package app.applet;

public class jiApplet$COMClassObject
{
}
