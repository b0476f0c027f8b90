// Stand-in for the game server's order reply (com.dorvafen.xsanguo.task.Paybeen).
package com.dorvafen.xsanguo.task;

public class Paybeen {
    private final String orderNumber;

    public Paybeen(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderNumber() {
        return orderNumber;
    }
}
