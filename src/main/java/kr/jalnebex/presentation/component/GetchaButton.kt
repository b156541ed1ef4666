/*
 * Builds a clickable button view that stacks a centered text label and a small white spinner in
 * one FrameLayout. Three properties drive it: state sets the enabled and clickable flags and picks
 * which child is visible, type picks the label color and background drawables, and size sets the
 * minimum height, the text style and which drawable variant is loaded. The init block lays out the
 * children first, then reads the XML attributes in the order text, state, type, size, so the final
 * background matches the chosen size.
 */
package kr.jalnebex.presentation.component

import android.content.Context
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.ViewCompat
import kr.jalnebex.R
import utils.dp

class GetchaButton(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(
    context, attrs
){

    /**
     * Defaults used when an XML attribute is absent. Each equals the ordinal of its enum entry,
     * e.g. SIZE_MEDIUM 2 is MEDIUM in TINY, SMALL, MEDIUM.
     */
    companion object {
        private const val STATE_NORMAL = 0

        private const val TYPE_PRIMARY = 0

        private const val SIZE_MEDIUM = 2
    }

    /**
     * Created on first access, which happens in setupLayout during init. Font padding is removed
     * so no extra space sits above the label.
     */
    private val textViewLazy: Lazy<AppCompatTextView> = lazy {
        AppCompatTextView(context).apply {
            gravity = Gravity.CENTER
            setFirstBaselineToTopHeight(0)
            includeFontPadding = false
        }
    }

    private val progressLazy: Lazy<ProgressBar> = lazy {
        // The indeterminate drawable is tinted white with SRC_ATOP, so only its painted pixels
        // take the color. It stays hidden until state becomes LOADING.
        ProgressBar(context, null, android.R.attr.progressBarStyleSmall).apply{
            visibility = View.GONE
            indeterminateDrawable.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                ContextCompat.getColor(context, R.color.white),
                BlendModeCompat.SRC_ATOP
            )
        }
    }

    private val textView: AppCompatTextView
        get() = textViewLazy.value

    private val progress: ProgressBar
        get() = progressLazy.value

    // Tiny and small buttons use the "_48" variant of the drawable
    private fun loadDrawable(name: String): Drawable? {
        // The name is resolved at runtime from the current size, e.g. "button_primary" becomes
        // "button_primary_48" for SMALL and stays unchanged for MEDIUM.
        return ContextCompat.getDrawable(
            context,
            resources.getIdentifier(
                when (size){
                    Size.TINY, Size.SMALL -> "${name}_48"
                    else -> name
                },
                "drawable",
                context.packageName))
    }

    /**
     * The initial NORMAL goes straight into the field without running this setter. LOADING leaves
     * isEnabled as the previous state set it, so the background keeps that enabled or disabled
     * look.
     */
    var state = State.NORMAL
        set(value) {
            field = value

            when (value){
                State.NORMAL -> {
                    isEnabled = true
                    isClickable = true
                    textView.visibility = View.VISIBLE
                    progress.visibility = View.GONE
                }
                State.DISABLE -> {
                    isEnabled = false
                    isClickable = false
                    textView.visibility = View.VISIBLE
                    progress.visibility = View.GONE
                }
                State.LOADING -> {
                    isClickable = false
                    textView.visibility = View.GONE
                    progress.visibility = View.VISIBLE
                }
            }
        }

    /**
     * Every assignment rebuilds both the text color and the background from scratch.
     */
    var type = ButtonType.PRIMARY
        set(value) {
            field = value
            applyTextColor()
            applyBackground()
        }

    var size = Size.MEDIUM
        set(value) {
            field = value
            // Minimum heights are 34, 48 and 56 for TINY, SMALL and MEDIUM. The background is
            // rebuilt because loadDrawable picks its variant from size.
            minimumHeight = when (value) {
                Size.TINY -> 34.dp
                Size.SMALL -> 48.dp
                Size.MEDIUM -> 56.dp
            }
            when (value) {
                Size.TINY -> textView.setTextAppearance(R.style.Subtitle4_14)
                Size.SMALL -> textView.setTextAppearance(R.style.Subtitle3_16)
                Size.MEDIUM -> textView.setTextAppearance(R.style.Subtitle2_18)
            }
            applyBackground()
        }

    init {
        isClickable = true
        // Children are clipped to the background's outline, and no state list animator runs on
        // press or enable changes.
        clipToOutline = true
        stateListAnimator = null

        setupLayout()

        // Without attributes none of these setters run, so no background, text color or minimum
        // height is applied until code assigns type or size.
        attrs?.let { attrs ->

            val typedArray: TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.GetchaButton)

            text = typedArray.getString(R.styleable.GetchaButton_text) ?: ""
            // Integers map to enum entries by ordinal. A value past the last entry throws
            // ArrayIndexOutOfBoundsException, and reordering an enum changes which entry a number
            // picks.
            state = State.values()[
                    typedArray.getInteger(
                        R.styleable.GetchaButton_state,
                        STATE_NORMAL
                    )
            ]

            type = ButtonType.values()[
                    typedArray.getInteger(
                        R.styleable.GetchaButton_type,
                        TYPE_PRIMARY
                    )
            ]

            // Size is applied last, so the background that the type setter built is rebuilt with
            // this size's drawable variant.
            size = Size.values()[
                    typedArray.getInteger(
                        R.styleable.GetchaButton_size,
                        SIZE_MEDIUM
                    )
            ]

            typedArray.recycle()
        }
    }

    /**
     * Has no backing field, so the init block can use it even though it is declared later.
     */
    var text: String
        get() { return textView.text.toString() }
        set(value) { textView.text = value }

    private fun applyBackground() {
        // A StateListDrawable uses the first entry whose state set matches, and an empty array
        // matches every state. The disabled entry must therefore come before it, or it would never
        // show. Only PRIMARY has a disabled look.
        val drawable = StateListDrawable()
        when (type){
            ButtonType.PRIMARY -> {
                drawable.addState(
                    intArrayOf(-android.R.attr.state_enabled),
                    loadDrawable("button_primary_disable")
                )
                drawable.addState(
                    IntArray(0),
                    loadDrawable("button_primary")
                )
            }

            ButtonType.RESET -> {
                drawable.addState(
                    IntArray(0),
                    loadDrawable("button_reset")
                )
            }
            ButtonType.LOCK_DOWN -> {
                drawable.addState(
                    IntArray(0),
                    loadDrawable("button_lock_down")
                )
            }
            ButtonType.SECONDARY_A -> {
                drawable.addState(
                    IntArray(0),
                    loadDrawable("button_secondary_a")
                )
            }
            ButtonType.SECONDARY_B -> {
                drawable.addState(
                    IntArray(0),
                    loadDrawable("button_secondary_b")
                )
            }

        }
        ViewCompat.setBackground(this, drawable)
    }

    private fun applyTextColor() {
        // The when covers every ButtonType, so a new entry needs a branch here and in
        // applyBackground.
        textView.setTextColor(
            ContextCompat.getColor(context,
                when (type) {
                    ButtonType.PRIMARY, ButtonType.RESET, ButtonType.LOCK_DOWN ->
                        R.color.typographyOnColorPrimary
                    ButtonType.SECONDARY_A, ButtonType.SECONDARY_B ->
                        R.color.typographySecondary
                })
            )
    }

    private fun setupLayout() {
        // LayoutParams has no setPadding, so this call sets the button's own 16.dp horizontal
        // padding, which insets both children.
        addView(textView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
            setPadding(16.dp, 0, 16.dp, 0)
        })
        // Added after the label so the spinner draws on top. Both are centered, and state keeps
        // only one of them visible.
        addView(progress,LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.CENTER
        })
    }

    /**
     * The text property's setter compiles to setText(String), so this overload for resource ids
     * doesn't clash with it.
     */
    fun setText(id: Int) = textView.setText(id)

    enum class State {
        NORMAL,
        DISABLE,
        LOADING
    }

    enum class ButtonType {
        PRIMARY,
        SECONDARY_A,
        SECONDARY_B,
        RESET,
        LOCK_DOWN
    }

    enum class Size {
        TINY, SMALL, MEDIUM
    }
}
