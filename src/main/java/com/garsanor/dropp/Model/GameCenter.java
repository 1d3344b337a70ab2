/*
 * Declares an empty class with no fields or methods.
 */
package com.garsanor.dropp.Model;

public class GameCenter {
}
