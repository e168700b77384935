/*
 * Static helpers that read, search, filter and edit iterators, plus two small sources: one shared
 * empty iterator and a one-shot singleton iterator. Most helpers advance the iterator they are
 * given, so it is left partly or fully used afterwards. The removing helpers (clear, pollNext,
 * removeAll, removeIf) also need an iterator whose remove() is supported. any is built on indexOf,
 * and getLastOrDefault is built on getLast.
 */
package iterators;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.AbstractIterator;
import com.google.common.collect.UnmodifiableIterator;

public final class IteratorUtils {
  public static <T> boolean addAll(Collection<T> addTo, Iterator<? extends T> iterator) {
    Preconditions.checkNotNull(addTo);
    Preconditions.checkNotNull(iterator);
    boolean wasModified = false;
    while (iterator.hasNext()) {
      // |= rather than || keeps adding after the first change. The result is true if any single
      // add changed the collection.
      wasModified |= addTo.add((T) iterator.next());
    }
    return wasModified;
  }

  public static <T extends Object> boolean any(Iterator<T> iterator, Predicate<? super T> predicate) {
    // indexOf stops at the first match, so the iterator is left just past it; a miss consumes it
    // fully.
    return indexOf(iterator, predicate) != -1;
  }

  static void clear(Iterator<?> iterator) {
    Preconditions.checkNotNull(iterator);
    while (iterator.hasNext()) {
      iterator.next();
      // Each element is removed right after it is read, so the backing collection ends up empty.
      iterator.remove();
    }
  }

  public static boolean contains(Iterator<?> iterator, Object obj) {
    // A null target is compared by identity, because calling equals on null would throw.
    if (obj == null) {
      while (iterator.hasNext()) {
        if (iterator.next() == null) {
          return true;
        }
      }
    } else {
      while (iterator.hasNext()) {
        if (obj.equals(iterator.next())) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean elementsEqual(Iterator<?> iterator, Iterator<?> other) {
    while (iterator.hasNext()) {
      // The first iterator still has elements but the second is exhausted, so the lengths differ.
      if (!other.hasNext()) {
        return false;
      }
      Object o1 = iterator.next();
      Object o2 = other.next();
      if (!Objects.equal(o1, o2)) {
        return false;
      }
    }
    // The iterators are equal only if both run out together. For example, [1,2] against [1,2,3]
    // reaches here with 3 still left in other, so the result is false.
    return !other.hasNext();
  }

  @SuppressWarnings("unchecked")
  static <T> Iterator<T> emptyIterator() {
    return (Iterator<T>) EmptyIterator.INSTANCE;
  }

  public static <T extends Object> UnmodifiableIterator<T> filter(final Iterator<T> iterator, final Predicate<? super T> predicate) {
    Preconditions.checkNotNull(iterator);
    Preconditions.checkNotNull(predicate);
    // Nothing is read from the source until the returned iterator is asked for an element. Each
    // computeNext skips non-matching items until one matches or the source ends.
    return new AbstractIterator<T>() {
      @Override
      protected T computeNext() {
        while (iterator.hasNext()) {
          T t = (T) iterator.next();
          if (predicate.apply(t)) {
            return t;
          }
        }
        return endOfData();
      }
    };
  }

  public static <T extends Object> T find(Iterator<T> iterator, Predicate<? super T> predicate) {
    Preconditions.checkNotNull(iterator);
    Preconditions.checkNotNull(predicate);
    while (iterator.hasNext()) {
      T t = (T) iterator.next();
      if (predicate.apply(t)) {
        return t;
      }
    }
    // A miss throws here, unlike getNextOrDefault, which returns a default.
    throw new NoSuchElementException();
  }

  public static <T extends Object> T getLast(Iterator<T> iterator) {
    T current;
    // do-while calls next() before any hasNext check, so an empty iterator throws
    // NoSuchElementException.
    do {
      current = (T) iterator.next();
    } while (iterator.hasNext());
    return current;
  }

  public static <T> T getLastOrDefault(Iterator<? extends T> iterator, T defaultValue) {
    // Checking hasNext first keeps getLast from throwing on an empty iterator.
    return iterator.hasNext() ? getLast(iterator) : defaultValue;
  }

  public static <T> T getNextOrDefault(Iterator<? extends T> iterator, T defaultValue) {
    return iterator.hasNext() ? iterator.next() : defaultValue;
  }

  public static <T extends Object> int indexOf(Iterator<T> iterator, Predicate<? super T> predicate) {
    Preconditions.checkNotNull(predicate, "predicate");
    int i = 0;
    while (iterator.hasNext()) {
      // Elements a, b, c with a predicate matching only c give 2.
      if (predicate.apply(iterator.next())) {
        return i;
      }
      i++;
    }
    return -1;
  }

  static <T> T pollNext(Iterator<T> iterator) {
    if (iterator.hasNext()) {
      T result = (T) iterator.next();
      iterator.remove();
      return result;
    }
    // An exhausted iterator gives null, which looks the same as a removed null element.
    return null;
  }

  public static boolean removeAll(Iterator<?> removeFrom, Collection<?> elementsToRemove) {
    Preconditions.checkNotNull(elementsToRemove);
    boolean modified = false;
    while (removeFrom.hasNext()) {
      // The collection's own contains decides equality, so its rules determine what is removed.
      if (elementsToRemove.contains(removeFrom.next())) {
        removeFrom.remove();
        modified = true;
      }
    }
    return modified;
  }

  public static <T extends Object> boolean removeIf(Iterator<T> iterator, Predicate<? super T> predicate) {
    Preconditions.checkNotNull(predicate);
    boolean modified = false;
    while (iterator.hasNext()) {
      if (predicate.apply(iterator.next())) {
        iterator.remove();
        modified = true;
      }
    }
    return modified;
  }

  public static <T extends Object> UnmodifiableIterator<T> singletonIterator(final T value) {
    return new UnmodifiableIterator<T>() {
      // Set on the first next(); hasNext is false from then on.
      boolean done;

      @Override // java.util.Iterator
      public boolean hasNext() {
        return !this.done;
      }

      @Override // java.util.Iterator
      public T next() {
        if (this.done) {
          throw new NoSuchElementException();
        }
        this.done = true;
        return (T) value;
      }
    };
  }

  /**
   * One enum constant serves every call to emptyIterator. It never yields an element, so the
   * unchecked cast to any element type is never exercised.
   */
  private enum EmptyIterator implements Iterator<Object> {
    INSTANCE;

    @Override // java.util.Iterator
    public boolean hasNext() {
      return false;
    }

    @Override // java.util.Iterator
    public Object next() {
      throw new NoSuchElementException();
    }

    @Override // java.util.Iterator
    public void remove() {
      // checkState(false) always throws IllegalStateException, since there is never a current
      // element to remove.
      Preconditions.checkState(false);
    }
  }
}
