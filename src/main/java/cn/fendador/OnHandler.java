/*
 * No-argument callback; Createimg's result handlers implement it.
 */
package cn.fendador;

public interface OnHandler {
    void on();
}
