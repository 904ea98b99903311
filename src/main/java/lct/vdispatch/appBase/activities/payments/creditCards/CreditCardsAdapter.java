/*
 * Backs the swipeable card list with a Realm query of the CreditCard records whose userId matches
 * the current user. generateView inflates a row and attaches a ViewHolder, and fillValues rebinds
 * that holder to the card at the given position. Each row's delete button has one listener, which
 * populate points at the row's current card. Deleting asks for confirmation, then removes the card
 * by objectId in a transaction on its own default Realm instance. A second listener class opens
 * the editor for the card it has been given.
 */
package lct.vdispatch.appBase.activities.payments.creditCards;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.Locale;

import lct.vdispatch.appBase.R;
import lct.vdispatch.appBase.activities.payments.creditCards.editor.CreditCardEditorActivity;
import lct.vdispatch.appBase.busServices.UserService;
import lct.vdispatch.appBase.commonAdapters.RealmSwipeBaseAdapter;
import lct.vdispatch.appBase.dtos.CreditCard;
import lct.vdispatch.appBase.utils.DialogUtils;

class CreditCardsAdapter extends RealmSwipeBaseAdapter<CreditCard> {

    static CreditCardsAdapter createAdapter(Context context, Realm realm)
    {
        // Cards are filtered by the current user's id, so other users' cards stored in the same
        // Realm are not listed.
        RealmResults query = realm.where(CreditCard.class).equalTo("userId", UserService.getInstance().getCurrentUser().id).findAll();
        return new CreditCardsAdapter(context, query);
    }

    private CreditCardsAdapter(Context context, OrderedRealmCollection<CreditCard> data) {
        super(context, data);
    }

    @Override
    public int getSwipeLayoutResourceId(int i) {
        // The id of the swipe container inside each row layout.
        return R.id.swipeLayout;
    }

    @Override
    public View generateView(int i, ViewGroup viewGroup) {
        // The row is inflated without attaching it to the parent, and its holder goes into the tag
        // so that fillValues can find its views again.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_credit_card_details, viewGroup, false);
        v.setTag(new ViewHolder(v));
        return v;
    }

    @Override
    public void fillValues(int i, View view) {
        // Rows can be reused for other positions, so every field is rebound here, including the
        // card the delete button acts on.
        ViewHolder holder = (ViewHolder)view.getTag();
        CreditCard creditCard = getItem(i);
        holder.populate(creditCard);
    }

    private class ViewHolder {
        private ImageView mImgCardType;
        private TextView mTvCardNumber;
        private TextView mTvCardExpire;
        private Button mBtnDelete;

        ViewHolder(View view) {
            mImgCardType = view.findViewById(R.id.imgCardType);
            mTvCardNumber = view.findViewById(R.id.tvCardNumber);
            mTvCardExpire = view.findViewById(R.id.tvCardExpire);
            mBtnDelete = view.findViewById(R.id.btnDelete);

            // A single listener per row is created here; populate later changes which card it
            // targets instead of creating new listeners.
            mDeleteOnClickListener = new DeleteOnClickListener();
            mBtnDelete.setOnClickListener(mDeleteOnClickListener);
        }

        private DeleteOnClickListener mDeleteOnClickListener;

        void populate(CreditCard crd) {
            final int CARD_BRAND_AMEX = 0;
            final int CARD_BRAND_DISCOVER = 1;
            final int CARD_BRAND_JCB = 2;
            final int CARD_BRAND_DINERS_CLUB = 3;
            final int CARD_BRAND_VISA = 4;
            final int CARD_BRAND_MASTER_CARD = 5;
            final int CARD_BRAND_UNKNOWN = 6;

            // Stays -1 when the brand is null or not one of the listed strings. For example,
            // "Visa" gives 4, which selects the Visa icon.
            int brandInt = -1;

            if (crd.getBrand() != null) {
                switch (crd.getBrand()) {
                    case "American Express": brandInt = CARD_BRAND_AMEX; break;
                    case "MasterCard": brandInt = CARD_BRAND_MASTER_CARD; break;
                    case "Diners Club": brandInt = CARD_BRAND_DINERS_CLUB; break;
                    case "Visa": brandInt = CARD_BRAND_VISA; break;
                    case "Discover": brandInt = CARD_BRAND_DISCOVER; break;
                    case "JCB": brandInt = CARD_BRAND_JCB; break;
                    case "Unknown": brandInt = CARD_BRAND_UNKNOWN; break;
                }
            }
            // Stays 0 for "Unknown", for unlisted brands and for null brands, because none of the
            // branches below match them.
            int brandIconResource = 0;
            if (brandInt == CARD_BRAND_AMEX) {
                brandIconResource = R.drawable.card_brand_amex;
            }
            else if (brandInt == CARD_BRAND_DISCOVER) {
                brandIconResource = R.drawable.card_brand_discover;
            }
            else if (brandInt == CARD_BRAND_JCB) {
                brandIconResource = R.drawable.card_brand_jcb;
            }
            else if (brandInt == CARD_BRAND_DINERS_CLUB) {
                brandIconResource = R.drawable.card_brand_diners_club;
            }
            else if (brandInt == CARD_BRAND_VISA) {
                brandIconResource = R.drawable.card_brand_visa;
            }
            else if (brandInt == CARD_BRAND_MASTER_CARD) {
                brandIconResource = R.drawable.card_brand_mastercard;
            }
            mImgCardType.setImageResource(brandIconResource);

            mTvCardNumber.setText(crd.getLast4());

            // Month and year are printed as plain integers without zero padding, so month 3 shows
            // as "3".
            mTvCardExpire.setText(String.format(Locale.getDefault(), "%d/%d", crd.getExpMonth(), crd.getExpYear()));
            mDeleteOnClickListener.setCreditCard(crd);

        }
    }

    private static class EditOnClickListener implements View.OnClickListener
    {
        /**
         * Null until setCreditCard is called; onClick ignores the tap while it is null.
         */
        private CreditCard mCreditCard;

        @Override
        public void onClick(View v) {
            if (mCreditCard == null) return;

            Context context = v.getContext();
            context.startActivity(CreditCardEditorActivity.createEditIntent(context, mCreditCard));
        }

        public void setCreditCard(CreditCard mCreditCard) {
            this.mCreditCard = mCreditCard;
        }
    }

    private static class DeleteOnClickListener implements View.OnClickListener
    {
        private CreditCard mCreditCard;

        @Override
        public void onClick(View v) {

            if (mCreditCard == null) return;
            // Only the id is captured, so the transaction can look the card up again in its own
            // Realm instance.
            final long objectID = mCreditCard.getObjectId();

            new AlertDialog.Builder(v.getContext())
                    .setMessage(R.string.card_confirm_remove)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // Checked again because the listener may have been cleared while the
                            // dialog was open.
                            if (mCreditCard == null) return;
                            // Opens a separate default Realm instance for the write; the finally
                            // block always closes it.
                            Realm realm = Realm.getDefaultInstance();

                            try
                            {
                                realm.executeTransaction(new Realm.Transaction() {
                                    @Override
                                    public void execute(Realm realm) {
                                        // If the card is already gone, nothing is deleted and no
                                        // error is shown.
                                        CreditCard target = realm.where(CreditCard.class).equalTo("objectId", objectID).findFirst();
                                        if (target != null)
                                            target.deleteFromRealm();
                                    }
                                });
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                // The dialog's own context is used to show the error, because the
                                // row view is not available inside this callback.
                                DialogUtils.showErrorUnknown(((AlertDialog)dialog).getContext());
                            }
                            finally
                            {
                                realm.close();
                            }
                        }
                    })
                    .setNegativeButton(R.string.no, null)
                    .show();
        }

        public void setCreditCard(CreditCard mCreditCard) {
            this.mCreditCard = mCreditCard;
        }
    }
}
