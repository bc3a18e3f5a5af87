package net.cynefen.ares.framework.base;

/**
 * The three set-up steps BaseActivity runs, in this order, once its content and toolbar exist.
 */
public interface IActivity {

    void initView();

    void initData();

    void setListener();
}
