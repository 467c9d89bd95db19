package app.transmission;

public abstract class LayoutIds {

    //Fields...
    public static int layoutIdA = 2131492907;
    public static int layoutIdB = 2131492908;
    public static int layoutIdC = 2131492910;
    public static int layoutIdD = 2131492911;
    public static int layoutIdE = 2131492912;
    public static int layoutIdF = 2131492913;
    public static int layoutIdG = 2131492914;
    public static int layoutIdH = 2131492915;
    public static int layoutIdI = 2131492918;
    public static int layoutIdJ = 2131492919;
}
