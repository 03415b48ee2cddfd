/*
 * Serializable wrapper holding a single OrderVo in a package-private field, read and written
 * through accessors.
 */
package com.dortalin.android.bean;

import java.io.Serializable;

public class OrderVos implements Serializable {
    private static final long serialVersionUID = 1L;
    
    OrderVo orderVo;

    public OrderVo getOrderVo() {
        return orderVo;
    }

    public void setOrderVo(OrderVo orderVo) {
        this.orderVo = orderVo;
    }
}
