package main;

import org.apache.log4j.Logger;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class Main {

    private static Logger log = Logger.getLogger(Main.class.getName());

    public static void main(String[] args) throws InterruptedException {
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("context.xml");
        log.debug("Server started, beans: " + context.getBeanDefinitionCount());

        // sessions and the socket server run on their own threads; keep the main thread alive
        Thread.currentThread().join();
    }

}
