package co.evrato.fancompanion.react.ui.elements;

/**
 * A quiz element: a Trivia question, shown as QuizQuestionFragment shows it.
 */
public class QuizFragment extends QuizQuestionFragment {
}
