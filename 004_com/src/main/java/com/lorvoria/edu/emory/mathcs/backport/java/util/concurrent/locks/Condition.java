package com.lorvoria.edu.emory.mathcs.backport.java.util.concurrent.locks;

import java.util.concurrent.TimeUnit;

import java.util.Date;

/**
 * <tt>Condition</tt> factors out the <tt>Object</tt> monitor
 * methods (<tt>wait</tt>, <tt>notify</tt> and <tt>notifyAll</tt>)
 * into distinct objects to
 * give the effect of having multiple wait-sets per object, by
 * combining them with the use of arbitrary {@link Lock}
 * implementations. Where a <tt>Lock</tt> replaces the use of
 * <tt>synchronized</tt> methods and statements, a
 * <tt>Condition</tt> replaces the use of the Object monitor methods.
 *
 * <p>Conditions (also known as <em>condition queues</em> or
 * <em>condition variables</em>) provide a means for one thread to
 * suspend execution (to "wait") until notified by another
 * thread that some state condition may now be true.  Because access
 * to this shared state information occurs in different threads, it
 * must, of course, be protected, so a lock of some form is
 * associated with the condition. The key property that waiting for a
 * condition provides is that it <em>atomically</em> releases the
 * associated lock and suspends the current thread,
 * just like <tt>Object.wait</tt>.
 *
 * <p>A <tt>Condition</tt> instance is intrinsically bound to a lock.
 * To obtain a <tt>Condition</tt> instance for a particular
 * <tt>Lock</tt> instance use its <tt>newCondition()</tt> method.
 *
 * <p>As an example, suppose we have a bounded buffer which supports
 * <tt>put</tt> and <tt>take</tt> methods.  If a
 * <tt>take</tt> is
 * attempted on an empty buffer, then the thread will block until an
 * item becomes available; if a <tt>put</tt> is attempted on a
 * full buffer, then the thread will block until a space becomes available.
 * We would like to keep waiting <tt>put</tt> threads and <tt>take</tt>
 * threads in distinct wait-sets so that we can use the optimization of
 * only notifying a single thread at a time when items or spaces become
 * available in the buffer. This can be achieved using two
 * {@link Condition} instances.
 * <pre>
 * class BoundedBuffer {
 *   <b>final Lock lock = new ReentrantLock();</b>
 *   final Condition notFull  = <b>lock.newCondition(); </b>
 *   final Condition notEmpty = <b>lock.newCondition(); </b>
 *
 *   final Object[] items = new Object[100];
 *   int putptr, takeptr, count;
 *
 *   public void put(Object x) throws InterruptedException {
 *     <b>lock.lock();
 *     try {</b>
 *       while (count == items.length)
 *         <b>notFull.await();</b>
 *       items[putptr] = x; 
 *       if (++putptr == items.length) putptr = 0;
 *       ++count;
 *       <b>notEmpty.signal();</b>
 *     <b>} finally {
 *       lock.unlock();
 *     }</b>
 *   }
 *
 *   public Object take() throws InterruptedException {
 *     <b>lock.lock();
 *     try {</b>
 *       while (count == 0)
 *         <b>notEmpty.await();</b>
 *       Object x = items[takeptr]; 
 *       if (++takeptr == items.length) takeptr = 0;
 *       --count;
 *       <b>notFull.signal();</b>
 *       return x;
 *     <b>} finally {
 *       lock.unlock();
 *     }</b>
 *   }
 *
 * }
 *</pre>
 *
 * (The {@link ArrayBlockingQueue} class provides this functionality, so there
 * is no reason to implement this sample usage class.)
 *
 * <p>A <tt>Condition</tt> implementation can provide behavior and semantics
 * that is
 * different from that of the <tt>Object</tt> monitor methods, such as
 * guaranteed ordering for notifications, or not requiring a lock to be held
 * when performing notifications.
 * If an implementation provides such specialized semantics then the
 * implementation must document those semantics.
 *
 * <p>Note that <tt>Condition</tt> instances are just normal objects and can
 * themselves be used as the target in a <tt>synchronized</tt> statement,
 * and can have their own monitor {@link Object#wait wait} and
 * {@link Object#notify notification} methods invoked.
 * Acquiring the monitor lock of a <tt>Condition</tt> instance, or using its
 * monitor methods, has no specified relationship with acquiring the
 * {@link Lock} associated with that <tt>Condition</tt> or the use of its
 * {@link #await waiting} and {@link #signal signalling} methods.
 * It is recommended that to avoid confusion you never use <tt>Condition</tt>
 * instances in this way, except perhaps within their own implementation.
 *
 * <p>Except where noted, passing a <tt>null</tt> value for any parameter
 * will result in a {@link NullPointerException} being thrown.
 *
 * <p><b>Implementation Considerations</b>
 *
 * <p>When waiting upon a <tt>Condition</tt>, a &quot;<em>spurious
 * wakeup</em>&quot; is permitted to occur, in
 * general, as a concession to the underlying platform semantics.
 * This has little practical impact on most application programs as a
 * <tt>Condition</tt> should always be waited upon in a loop,
 * testing the state predicate that is being waited for.  An implementation
 * is free to remove the possibility of spurious wakeups but it is
 * recommended that applications programmers always assume that they can
 * occur and so always wait in a loop.
 *
 * <p>The three forms of condition waiting
 * (interruptible, non-interruptible, and timed) may differ in their ease of
 * implementation on some platforms and in their performance characteristics.
 * In particular, it may be difficult to provide these features and maintain
 * specific semantics such as ordering guarantees.
 * Further, the ability to interrupt the actual suspension of the thread may
 * not always be feasible to implement on all platforms.
 * <p>Consequently, an implementation is not required to define exactly the
 * same guarantees or semantics for all three forms of waiting,
 * nor is it required to support interruption of the actual
 * suspension of the thread.
 * <p>An implementation is required to
 * clearly document  the semantics and guarantees provided by each of the
 * waiting methods, and when an implementation does support interruption of
 * thread suspension then it must obey the interruption semantics as defined
 * in this interface.
 * <p>As interruption generally implies cancellation, and checks for
 * interruption are often infrequent, an implementation can favor responding
 * to an interrupt over normal method return. This is true even if it can be
 * shown that the interrupt occurred after another action that may have
 * unblocked the thread. An implementation should document this behavior.
 *    
 * @see Lock
 */
public interface Condition {

    /**
     * Causes the current thread to wait until it
     * receives a signal or is {@link Thread#interrupt interrupted}.
     * <p> The  lock associated with this <tt>Condition</tt> is
     * automatically released and the current thread becomes disabled
     * for thread scheduling purposes and lies dormant until one of four
     * things happens:
     * <ul>
     * <li> Some other thread invokes the {@link #signal} method for this <tt>Condition</tt>
     * and the current thread happens to be chosen as the thread to be awakened; or
     * <li> Some other thread invokes the {@link #signalAll} method for this <tt>Condition</tt>; or
     * <li> Some other thread {@link Thread#interrupt interrupts} the current
     * thread, and interruption of thread suspension is supported; or
     * <li> a &quot;<em>spurious wakeup</em>&quot; occurs.
     * </ul>
     *
     * <p>In all cases,  before this method can return the current thread must
     * re-acquire the lock associated with this condition.
     * When the thread returns it is <i>guaranteed</i> to hold this lock. 
     *
     * <p>If the current thread:
     * <ul>
     * <li>has its interrupted status set on entry to this method; or
     * <li>is {@link Thread#interrupt interrupted} while waiting
     * and interruption of thread suspension is supported,
     * </ul>
     * then {@link InterruptedException} is thrown and the current thread's
     * interrupted status is cleared.
     *
     * <p><b>Implementation Considerations</b>
     *
     * <p>The current thread is assumed to hold the lock associated with this
     * <tt>Condition</tt> when this method is called.
     * It is up to the implementation to determine if this is
     * the case and if not, how to respond. Typically, an exception will be
     * thrown (such as {@link IllegalMonitorStateException}).
     *
     * <p>The interruption semantics in this interface represents
     * the ideal, however implementations may not always be
     * able to meet this requirement for all Java platforms. In
     * particular, some platforms do not provide the ability to interrupt
     * the actual suspension of the thread, especially when
     * it is waiting on several monitors concurrently. Therefore, an implementation
     * does not have to guarantee that it will always be able to support the
     * interruption of the actual suspension of a thread.
     * <p>Implementations should document when this is the case.
     * <p>An implementation can always favor responding to an interrupt over a
     * normal method return. This is true even if it can be shown that the
     * interrupt occurred after another action may have unblocked the thread.
     * This is more common during execution where interrupts are
     * infrequent. Implementations should document this behavior.
     * <p>One example of where this is not true, is where the implementation
     * uses the {@link Object} monitor wait, and notify or notifyAll mechanism.
     * In this case if an interrupt is received during a wait and notify
     * has already been executed then the implementation cannot undo the
     * notification and must report that it has been notified.
     * The same applies to timed operations, especially <code>await(0)</code> which
     * falls into an {@link Object#wait(long) } operation. Thus an
     * implementation can do no more than report what has happened.     *
     *
     * @throws InterruptedException if the current thread is interrupted
     *         (and interruption of thread suspension is supported).
     *
     * <p><b>Note to implementors</b>
     * <br>The implementation of this method may not automatically re-acquire
     *     the associated lock unless the method exits with an <EM>InterruptedException</EM> 
     *     or via normal means (i.e return). The lock should always be <EM>re-acquired</EM>
     *     if the method exits with an <EM>InterruptedException</EM>, however a return 
     *     of normal means i.e. return, does not guarantee the the lock should be <EM>re-acquired</EM></p>
     */
    void await() throws InterruptedException;

    /**
     * Causes the current thread to wait until it
     * receives a signal.
     * <p> The  lock associated with this condition is
     * automatically released and the current thread becomes disabled
     * for thread scheduling purposes and lies dormant until one of three
     * things happens:
     * <ul>
     * <li> Some other thread invokes the {@link #signal} method for this condition and the current thread 
     * happens to be chosen as the thread to be awakened; or
     * <li> Some other thread invokes the {@link #signalAll} method for this <tt>Condition</tt>; or
     * <li> a &quot;<em>spurious wakeup</em>&quot; occurs.
     * </ul>
     *
     * <p>In all cases,  before this method can return the current thread must
     * re-acquire the lock associated with this condition.
     * When the thread returns it is <i>guaranteed</i> to hold this lock. 
     *
     * <p><b>Implementation Considerations</b>
     *
     * <p> The current thread is assumed to hold the lock associated with this
     * <tt>Condition</tt> when this method is called.
     * It is up to the implementation to determine if this is
     * the case and if not, how to respond. Typically, an exception will be
     * thrown (such as {@link IllegalMonitorStateException}).
     *
     * <p>The interruption semantics in this interface represents
     * the ideal, however implementations may not always be
     * able to meet this requirement for all Java platforms. In
     * particular, some platforms do not provide the ability to interrupt
     * the actual suspension of the thread, especially when
     * it is waiting on several monitors concurrently. Therefore, an implementation
     * does not have to guarantee that it will always be able to support the
     * interruption of the actual suspension of a thread.
     * <p>Implementations should document when this is the case.
     *
     * <p>An implementation can always favor responding to an interrupt over a
     * normal method return. This is true even if it can be shown that the
     * interrupt occurred after another action may have unblocked the thread.
     * This is more common during execution where interrupts are
     * infrequent. Implementations should document this behavior.
     * 
     * <p>One example of where this is not true, is where the implementation
     * uses the {@link Object} monitor wait, and notify or notifyAll mechanism.
     * In this case if an interrupt is received during a wait and notify
     * has already been executed then the implementation cannot undo the
     * notification and must report that it has been notified.
     * The same applies to timed operations, especially <code>await(0)</code> which
     * falls into an {@link Object#wait(long) } operation. Thus an
     * implementation can do no more than report what has happened.
     *
     */
    void awaitUninterruptibly();

    /**
     * Causes the current thread to wait until it
     * receives a signal or is {@link Thread#interrupt interrupted}
     * or until the specified deadline elapses.
     * <p> The lock associated with this <tt>Condition</tt> is
     * automatically released and the current thread becomes disabled
     * for thread scheduling purposes and lies dormant until one of five
     * things happens:
     * <ul>
     * <li> Some other thread invokes the {@link #signal} method for this <tt>Condition</tt>
     * and the current thread happens to be chosen as the thread to be awakened; or
     * <li> Some other thread invokes the {@link #signalAll} method for this <tt>Condition</tt>; or
     * <li> Some other thread {@link Thread#interrupt interrupts} the current
     * thread, and interruption of thread suspension is supported; or
     * <li> The specified deadline elapses; or
     * <li> a &quot;<em>spurious wakeup</em>&quot; occurs.
     * </ul>
     *
     * <p>In all cases, before this method can return the current thread must
     * re-acquire the lock associated with this <tt>Condition</tt>.
     * When the thread returns it is <i>guaranteed</i> to hold this lock. 
     *
     *
     * <p>If the current thread:
     * <ul>
     * <li>has its interrupted status set on entry to this method; or
     * <li>is {@link Thread#interrupt interrupted} while waiting
     * and interruption of thread suspension is supported,
     * </ul>
     * then {@link InterruptedException} is thrown and the current thread's
     * interrupted status is cleared.
     *
     *
     * <p>The return value indicates whether the deadline has elapsed,
     * which can be used as follows:
     *<pre>
     * synchronized boolean aMethod(Date deadline) {
     *   boolean stillWaiting = true;
     *   while (!conditionBeingWaitedFor) {
     *     if (stillWaiting)
     *       stillWaiting = aCondition.awaitUntil(deadline);
     *     else 
     *       return false;
     *   }
     *   // ...
     * }
     *</pre>
     * 
     * <p><b>Implementation Considerations</b>
     *
     * <p> The current thread is assumed to hold the lock associated with this
     * <tt>Condition</tt> when this method is called.
     * It is up to the implementation to determine if this is
     * the case and if not, how to respond. Typically, an exception is
     * thrown (such as {@link IllegalMonitorStateException}).
     *
     * <p><b>Note to implementors</b>
     * <br>The implementation of this method may not automatically re-acquire
     *     the associated lock unless the method exits with an <EM>InterruptedException</EM> 
     *     or via normal means (i.e return). The lock should always be <EM>re-acquired</EM>
     *     if the method exits with an <EM>InterruptedException</EM>, however a return 
     *     of normal means i.e. return, does not guarantee the the lock should be <EM>re-acquired</EM></p>
     *
     * @param deadline the absolute time to wait until
     * @return <tt>false</tt> if the deadline has elapsed upon return, else
     *         <tt>true</tt>.
     *
     * @throws InterruptedException if the current thread is interrupted
     *         (and interruption of thread suspension is supported).
     */
    boolean awaitUntil(Date deadline) throws InterruptedException;


    /**
     * Causes the current thread to wait until it
     * receives a signal or is {@link Thread#interrupt interrupted}
     * or until the specified time elapses.
     * <p> The lock associated with this condition is
     * automatically released and the current thread becomes disabled
     * for thread scheduling purposes and lies dormant until one of five
     * things happens:
     * <ul>
     * <li> Some other thread invokes the {@link #signal} method for this condition and the current thread 
     * happens to be chosen as the thread to be awakened; or
     * <li> Some other thread invokes the {@link #signalAll} method for this <tt>Condition</tt>; or
     * <li> Some other thread {@link Thread#interrupt interrupts} the current
     * thread, and interruption of thread suspension is supported; or
     * <li>The specified waiting time elapses; or
     * <li> a &quot;<em>spurious wakeup</em>&quot; occurs.
     * </ul>
     *
     * <p>
     * In all cases  before this method can return the current thread must
     * re-acquire the lock associated with this condition.
     * When the thread returns it is <i>guaranteed</i> to hold this lock. 
     *
     *
     * <p>If the current thread:
     * <ul>
     * <li>has its interrupted status set on entry to this method; or
     * <li>is {@link Thread#interrupt interrupted} while waiting;
     * and interruption of thread suspension is supported
     * </ul>
     * then {@link InterruptedException} is thrown and the current thread's
     * interrupted status is cleared.
     *
     * <p><b>Implementation Considerations</b>
     *
     * <p> The current thread is assumed to hold the lock associated with this
     * <tt>Condition</tt> when this method is called.
     * It is up to the implementation to determine if this is
     * the case and if not, how to respond. Typically, an exception is
     * thrown (such as {@link IllegalMonitorStateException}).
     *
     * <p>The interruption semantics in this interface represents
     * the ideal, however implementations may not always be
     * able to meet this requirement for all Java platforms. In
     * particular, some platforms do not provide the ability to interrupt
     * the actual suspension of the thread, especially when
     * it is waiting on several monitors concurrently. Therefore, an implementation
     * does not have to guarantee that it will always be able to support the
     * interruption of the actual suspension of a thread.
     * <p>Implementations should document when this is the case.
     * <p>An implementation can always favor responding to an interrupt over a
     * normal method return. This is true even if it can be shown that the
     * interrupt occurred after another action may have unblocked the thread.
     * This is more common during execution where interrupts are
     * infrequent. Implementations should document this behavior.
     * <p>One example of where this is not true, is where the implementation
     * uses the {@link Object} monitor wait, and notify or notifyAll mechanism.
     * In this case if an interrupt is received during a wait and notify
     * has already been executed then the implementation cannot undo the
     * notification and must report that it has been notified.
     * The same applies to timed operations, especially <code>await(0)</code> which
     * falls into an {@link Object#wait(long) } operation. Thus an
     * implementation can do no more than report what has happened.
     *
     *
     * <p><b>Note to implementors</b>
     * <br>The implementation of this method may not automatically re-acquire
     *     the associated lock unless the method exits with an <EM>InterruptedException</EM> 
     *     or via normal means (i.e return). The lock should always be <EM>re-acquired</EM>
     *     if the method exits with an <EM>InterruptedException</EM>, however a return 
     *     of normal means i.e. return, does not guarantee the the lock should be <EM>re-acquired</EM></p>
     *
     * @param time the maximum time to wait
     * @param unit the time unit of the <tt>time</tt> argument.
     * @return <tt>false</tt> if the waiting time detectably elapsed
     *         before return from the method, else <tt>true</tt>.
     *
     * @throws InterruptedException if the current thread is interrupted
     *         (and interruption of thread suspension is supported).
     */
    boolean await(long time, TimeUnit unit) throws InterruptedException;

    /**
     * Wakes up one waiting thread.
     *
     * <p>If any threads are waiting on this condition then one
     * is selected for waking up. That thread must then re-acquire the
     * lock before returning from <tt>await</tt>.
     *
     * <p><b>Implementation Considerations</b>
     *
     * <p>An implementation may (and typically does) require that the
     * current thread hold the lock associated with this
     * <code>Condition</code> when this method is called.
     * Implementations must document this pre-condition and any
     * consequences of the current thread failing to meet this 
     * requirement.
     * <br>
     * The order in which threads are chosen to be awakened, and when
     * lock requests are honoured may be prioritized as specified by the
     * underlying implementation.
     */
    void signal();

    /**
     * Wakes up all waiting threads.
     *
     * <p>If any threads are waiting on this condition then they are
     * all awakened. Each thread must re-acquire the lock before it can
     * return from <tt>await</tt>.
     *
     * <p><b>Implementation Considerations</b>
     *
     * <p>An implementation may (and typically does) require that the
     * current thread hold the lock associated with this
     * <code>Condition</code> when this method is called.
     * Implementations must document this pre-condition and any
     * consequences of the current thread failing to meet this
     * requirement.
     * <br>
     * The order in which threads are chosen to be awakened, and when
     * lock requests are honoured may be prioritized as specified by the
     * underlying implementation.
     */
    void signalAll();

}
