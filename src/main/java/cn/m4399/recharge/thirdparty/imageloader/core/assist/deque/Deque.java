package cn.m4399.recharge.thirdparty.imageloader.core.assist.deque;

/**
 * The double-ended queue that BlockingDeque extends: java.util.Deque.
 */
public interface Deque<E> extends java.util.Deque<E> {
}
