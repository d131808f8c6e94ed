/*
 * Declares the empty class Numbers, with no fields or methods.
 */
package com.telvidor.flashout.editors.logeditor.keywords;

public class Numbers {
}
