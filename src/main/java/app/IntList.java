/*
 * Keeps a growable stack of ints: top is the index of the last item, -1 when empty. The array
 * grows by five slots when it fills, and get returns -1 for any index above top.
 */
package app;

public final class IntList {
    private int top;
    private int growStep = 5;
    private int capacity = 17;
    private int[] items;

    public IntList() {
        this.items = new int[this.capacity];
        this.top = -1;
    }

    public final void push(int item) {
        // Grows only when the array is full. From the starting capacity of 17, the push at top 16
        // enlarges it to 22 before storing at index 17.
        if (this.top >= this.capacity || 1 >= this.capacity - this.top) {
            int[] grown = new int[this.capacity + this.growStep];

            for (int index = 0; index <= this.top; ++index) {
                grown[index] = this.items[index];
            }

            this.items = grown;
            this.capacity += this.growStep;
        }

        ++this.top;
        this.items[this.top] = item;
    }

    public final int get(int index) {
        return this.top < index ? -1 : this.items[index];
    }

    public final int size() {
        return this.top + 1;
    }
}
