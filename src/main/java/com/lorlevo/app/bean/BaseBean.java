package com.lorlevo.app.bean;

import java.io.Serializable;

/**
 * Base of the beans passed between screens.
 */
public class BaseBean implements Serializable {

}
