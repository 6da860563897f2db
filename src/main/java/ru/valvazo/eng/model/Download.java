/*
 * Declares an empty public class with no fields or methods.
 */
package ru.valvazo.eng.model;

public class Download {

}
