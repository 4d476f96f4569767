/*
 * Declares the LoginBuilder class, which has no fields or methods.
 */
package com.fenviza.inrestoc.loginriblet;

public class LoginBuilder {
}
