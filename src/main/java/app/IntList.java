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
        IntList list = this;
        if (list.top >= list.capacity || 1 >= list.capacity - list.top) {
            int[] grown = new int[list.capacity + list.growStep];

            for (int index = 0; index <= list.top; ++index) {
                grown[index] = list.items[index];
            }

            list.items = grown;
            list.capacity += list.growStep;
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
