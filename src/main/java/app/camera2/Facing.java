package app.camera2;

public enum Facing {
    /**
     * value is compared with LENS_FACING, where 0 is front and 1 is back.
     */
    FRONT(0), BACK(1);

    public int value;

    Facing(int value) {
        this.value = value;
    }
}
