/*
 * Command-line entry point that runs the user manager outside a container. main calls
 * UserManagerService.Start and then registers a shutdown hook that stops the RMI publisher and
 * calls Stop. Any failure prints a stack trace and exits with status 1. Container, Step and run
 * are small helpers for step-by-step setups: run prints the step name, runs it, then reports ok or
 * exits. main uses none of them.
 */
package com.calretro.pacs.services.usermanager.service;

import com.calretro.pacs.connector.RMIPublisher;

public class Standalone
{

    public static class Container<T>
    {
        private T val = null;

        public Container()
        {
        }

        public Container(T val)
        {
            this.val = val;
        }

        public T get()
        {
            return val;
        }

        public void set(T val)
        {
            this.val = val;
        }
    }

    abstract static class Step
    {
        abstract void run() throws Exception;
    }

    public static void run(String name, Step step)
    {
        try
        {
            System.out.print(name + " ... ");
            step.run();
            System.out.println("ok");
        }
        catch (Exception ex)
        {
            System.out.println("failed, because:");
            ex.printStackTrace();
            // Exiting here means that no step after a failed one ever runs.
            System.exit(1);
        }
    }

    public static void main(String[] args)
    {

        try
        {
            System.out.print("Creating UserManager ... ");
            UserManagerService.Start();
            System.out.println("ok");


            // The hook runs at JVM shutdown, after main has already returned.
            Runtime.getRuntime().addShutdownHook(new Thread()
            {
                @Override
                public void run()
                {
                    System.out.print("Stopping ...");
                    try
                    {
                        // Publishing is stopped before the service's own Stop is called.
                        RMIPublisher.getInstance().stop();
                        UserManagerService.Stop();
                    } catch (Exception ex)
                    {
                        System.out.println("failed, because:");
                        ex.printStackTrace();
                        System.exit(1);
                    }
                    System.out.println("ok");
                }
            });
        } catch (Exception ex)
        {
            System.out.println("failed, because:");
            ex.printStackTrace();
            System.exit(1);
        }
    }
}
