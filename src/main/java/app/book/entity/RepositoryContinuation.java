/*
 * Carries the suspended state of ChapterDao.DefaultImpls.deleteChapters between resumptions. When
 * resumed, invokeSuspend stores the delivered result and re-enters that function with this object
 * so it continues from where it suspended.
 */
package app.book.entity;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class RepositoryContinuation extends ContinuationImpl {

   public final ChapterDao repository;
   public Object result;
   public int state;
   public ChapterDao target;
   public long offset;

   public RepositoryContinuation(ChapterDao repository, Continuation continuation) {
      super(continuation);
      this.repository = repository;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // The sign bit marks the continuation as resumed for the suspend function.
      this.state |= Integer.MIN_VALUE;
      return ChapterDao.DefaultImpls.deleteChapters(this.repository, 0L, this);
   }
}
