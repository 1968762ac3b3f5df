/*
 * Common Serializable supertype that the response beans extend; it adds no members.
 */
package com.braletor.bean;

import java.io.Serializable;

public abstract class BaseBean implements Serializable {
}
