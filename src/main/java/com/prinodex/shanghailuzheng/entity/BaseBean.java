package com.prinodex.shanghailuzheng.entity;

import java.io.Serializable;

/**
 * bean的基类，所有的bean都需要实现Serializable接口
 */
public class BaseBean implements Serializable {

}
