/*
 * Keeps a list of observers and calls each one with this model on notifyObservers.
 */
package unnamed;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A model that tells its observers when it changes.
 */
public class ObservableModel {
    public interface Observer {
        void modelChanged(ObservableModel model);
    }

    /**
     * Copy-on-write, so an observer added during notification does not disturb the loop that is
     * running.
     */
    private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void notifyObservers() {
        for (Observer observer : observers) {
            observer.modelChanged(this);
        }
    }
}
