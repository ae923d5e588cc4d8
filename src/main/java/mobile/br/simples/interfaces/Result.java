/*
 * Callback that reports whether a task succeeded, as one flag.
 */
package mobile.br.simples.interfaces;

public interface Result {
    void onTaskResult(boolean sucesso);
}
