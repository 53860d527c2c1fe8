/*
 * Wraps a value of any type with a status of success, error or loading and an optional message.
 * The three static factories each set the status and data, only the error factory sets the
 * message, and the setters allow later changes.
 */
package com.solrivia.safety.common.http;

//带状态（成功、错误、加载中）的数据包装
public class StateData<T> {

    private State state;

    private T data;

    private String message;

    /**
     * The message stays null here, so callers reading getMessage on a success must allow for null.
     */
    public static <T>StateData<T> success(T data){
        StateData<T> stateData = new StateData<>();
        stateData.state=State.SUCCESS;
        stateData.data=data;
        return stateData;
    }

    public static <T>StateData<T> error(T data, String message){
        StateData<T> stateData = new StateData<>();
        stateData.state=State.ERROR;
        stateData.data=data;
        stateData.message=message;
        return stateData;
    }


    /**
     * Loading still carries the given data, and the message is left null as on success.
     */
    public static <T>StateData<T> loading(T data){
        StateData<T> stateData = new StateData<>();
        stateData.state=State.LOADING;
        stateData.data=data;
        return stateData;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }


    public enum State {
        SUCCESS,
        ERROR,
        LOADING
    }
}
