package main;

public class GlobalSettings {


    public static int webPort = 5555;

    public static int port = 8881;


    public static String baseName = "monopoly";
    public static String name = "root";
    public static String password = "";

}
