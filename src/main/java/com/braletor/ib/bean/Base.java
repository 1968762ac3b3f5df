package com.braletor.ib.bean;

import java.io.Serializable;

/**
 * Base基类
 */
public abstract class Base  implements Serializable{
}
