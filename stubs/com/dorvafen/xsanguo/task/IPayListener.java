// Stand-in for the game server's order listener (com.dorvafen.xsanguo.task.IPayListener).
package com.dorvafen.xsanguo.task;

public interface IPayListener {
    void onPayResponse(Paybeen paybeen);

    void onPayFailed(String msg);
}
