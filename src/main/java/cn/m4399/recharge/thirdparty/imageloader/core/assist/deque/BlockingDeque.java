/*
 * Declares a deque that also offers the blocking queue operations.
 */
package cn.m4399.recharge.thirdparty.imageloader.core.assist.deque;

import java.util.concurrent.BlockingQueue;

public interface BlockingDeque<E> extends Deque<E>, BlockingQueue<E> {
}
