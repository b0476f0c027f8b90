// Stand-in for the host framework's payment plug-in interface (com.dorvafen.unisdk.IPay).
package com.dorvafen.unisdk;

public interface IPay {
    void pay(PayParams data);
}
