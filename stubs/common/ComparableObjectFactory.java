// Stand-in for the administration host's common.ComparableObjectFactory (host not available): wraps a sort value as a sort key.
package common;

public class ComparableObjectFactory {
    public static ComparableObjectI create(Object value) {
        return new Key(value);
    }

    private static class Key implements ComparableObjectI {
        private Object value;

        Key(Object value) { this.value = value; }

        public int compareTo(ComparableObjectI o) {
            Object other = ((Key) o).value;
            if (value == null || other == null) return value == other ? 0 : value == null ? -1 : 1;
            if (value instanceof Comparable && value.getClass() == other.getClass()) return ((Comparable) value).compareTo(other);
            return String.valueOf(value).compareTo(String.valueOf(other));
        }
    }
}
