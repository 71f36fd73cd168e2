/*
 * Empty abstract class; subclasses inherit no fields or methods from it.
 */
package app.edittext.base;

abstract public class TextFieldBase {
}
