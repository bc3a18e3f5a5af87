package net.cynefen.ares.account;

/**
 * An item of the account's shared list (Account.getItems / setItems); nothing reads its contents.
 */
public class StructEvent {
}
