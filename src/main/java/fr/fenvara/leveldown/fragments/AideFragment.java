/*
 * Builds a static help screen by filling four text views with fixed HTML passages, each rendered
 * through Html.fromHtml. Every passage gets its own image getter. The getter returns a placeholder
 * drawable sized to the launcher icon, then passes the image source, that drawable and the owning
 * text view to LoadImage. Each view's field is assigned before its setText call, because the
 * getter reads that field while fromHtml is still parsing. POSITION and the section-number
 * argument tie the fragment into the attach step in BaseFragment.
 */
package fr.fenvara.leveldown.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.fenvara.leveldown.LoadImage;
import fr.fenvara.leveldown.R;
import fr.fenvara.leveldown.views.OpenSansTextView;

public class AideFragment extends BaseFragment {
    public Context context;
    /**
     * The text views are fields rather than locals because the anonymous image getters read them
     * to tell LoadImage which view each image belongs to.
     */
    private OpenSansTextView xpText;
    private OpenSansTextView pvText;
    private OpenSansTextView sanctionsText;
    private OpenSansTextView infosText;
    /**
     * Fixed slot for this screen, alongside CheckLogin at 0 and HerosFragment at 3.
     */
    public final static int POSITION = 4;

    /**
     * Stores sectionNumber in the arguments bundle under ARG_SECTION_NUMBER. BaseFragment.onAttach
     * reads that key back from getArguments, so the fragment must be created through this factory
     * rather than the bare constructor.
     */
    public static AideFragment newInstance(int sectionNumber) {
        AideFragment aideFragment = new AideFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        aideFragment.setArguments(args);
        return aideFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        final View rootView = inflater.inflate(R.layout.aide, container, false);
        // The hosting activity, kept so later code can use it as a Context.
        context = getActivity();

        xpText = (OpenSansTextView) rootView.findViewById(R.id.aide_xptext);
        xpText.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml calls the getter below once for each img tag while it parses. This passage
        // has one such tag, so one placeholder is built and one LoadImage is started, both during
        // this setText call.
        xpText.setText(Html.fromHtml(
                "<p>Sur Leveldown, comme dans vos jeux favoris, votre compte possède un <strong>niveau</strong> et gagne de <strong>l'expérience</strong>. À la différence près que vous commencerez l'aventure au niveau <strong>-1</strong> et que celui-ci ne fera que diminuer au fur et à mesure que vous amasserez de l'expérience (rappelez-vous le nom du site !). Votre niveau déterminera directement le nombre de vos <strong>PV maximums</strong> (voir section plus bas).</p>" +

                "<p>Pour gagner de l'expérience et commencer à <strong>perdre</strong> des niveaux, il vous faudra naturellement un <strong>compte membre</strong>. Ensuite, il suffit de participer à la vie du site sur n'importe quelle page live. Vous gagnerez des <strong>points d'XP</strong> toutes les 10 minutes (le nombre d'XP est défini par rapport à votre pourcentage de PV). Vous avez l'embarras du choix : suivre un stream, regarder une VOD, ou tout simplement : discuter dans la tchatbox avec les autres membres ! Sachez néanmoins qu'il est inutile de laisser votre PC allumé la nuit, l'XP est <strong>totalement désactivé</strong> de 3h à 11h du matin (Heure de Paris GMT +1).</p>" +

                "<p>Chaque niveau gagné vous donnera un petit bonus : à chaque niveau pair vous gagnerez un nouveau <strong>smiley</strong> et à chaque niveau impair une nouvelle <strong>couleur</strong> pour votre pseudo (changeable en cliquant sur le petit icône de configuration en bas de votre tchat. <img style=\"margin:0;vertical-align:middle;\" alt=\"\" src=\"http://aide-site.example/dist/aide/img1.png\"></p>" +

                "<p>On vous laisse cependant les découvrir par vous-même. Une fois que vous aurez atteint le niveau <strong>-5</strong>, votre photo de profil deviendra alors visible par tous dans les tchats.</p>",
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // A new LevelListDrawable starts at level 0. Mapping levels 0 to 0 to the
                        // launcher icon makes that icon what is drawn at first.
                        LevelListDrawable d = new LevelListDrawable();
                        Drawable empty = getResources().getDrawable(R.mipmap.ic_launcher);
                        d.addLevel(0, 0, empty);
                        // Image spans size and draw their drawable from its bounds. Setting them
                        // to the icon's intrinsic size reserves that box in the text; unset bounds
                        // would give an empty rectangle.
                        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

                        // The same drawable instance goes both to LoadImage and back to fromHtml.
                        // Any change LoadImage makes to d therefore affects the span already
                        // placed in xpText.
                        new LoadImage()
                            .execute(source, d, xpText);
                        
                        return d;
                    }
                },null));

        pvText = (OpenSansTextView) rootView.findViewById(R.id.aide_pvtext);
        pvText.setMovementMethod(LinkMovementMethod.getInstance());
        // This passage has no img tag, so fromHtml never calls the getter below. It is built the
        // same way as the others.
        pvText.setText(Html.fromHtml(
                "<p>Les PV sont plus dynamiques que l'XP. Ils déterminent votre <strong>activité</strong> sur le site. Chaque commentaire de news et message sur le forum vous restaurera <strong>entre 1 et 3 PV</strong> (de manière aléatoire). Cependant, vous perdrez <strong>1 PV par heure</strong> tout au long de la journée, sauf entre 3h et 11h du matin. Il est donc important de rester actif sur le forum pour ne pas se trouver en manque de PV.</p>" +
                "<p>Votre jauge de PV définit combien de points d'XP vous gagnerez sur les pages des streamers, selon le barème suivant :</p>" +
                "<ul><li><strong>Jauge de PV entre 75 et 100% :</strong> 3 XP / 10 minutes</li>" +
                "<br><li><strong>Jauge de PV entre 50 et 75% :</strong> 2 XP / 10 minutes</li>" +
                "<br><li><strong>Jauge de PV entre 25 et 50% :</strong> 1 XP / 10 minutes</li>" +
                "<br><li><strong>Jauge de PV entre 0 et 25% :</strong> 1 chance sur 3 de recevoir 1 XP / 10 minutes</li></ul>",
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        // The getter always builds a fresh drawable, so no two images share one
                        // placeholder.
                        LevelListDrawable d = new LevelListDrawable();
                        Drawable empty = getResources().getDrawable(R.mipmap.ic_launcher);
                        d.addLevel(0, 0, empty);
                        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

                        new LoadImage()
                                .execute(source, d, pvText);

                        return d;
                    }
                },null));

        sanctionsText = (OpenSansTextView) rootView.findViewById(R.id.aide_sanctionstext);
        sanctionsText.setMovementMethod(LinkMovementMethod.getInstance());
        // The sanctions list also contains no img tag, so its getter is never invoked.
        sanctionsText.setText(Html.fromHtml(
                "<p>Les sanctions sont également punies par une perte de PV ou d'XP selon la gravité.</p>" +
                "<ul><li><strong>Un message supprimé sur la tchatbox :</strong> Vous perdez 1 XP</li>" +
                "<br><li><strong>Un bannissement temporaire :</strong> Vous perdez 10 XP</li>" +
                "<br><li><strong>Un message supprimé sur le forum :</strong> Vous perdez 5 PV</li>" +
                "<br><li><strong>Un sujet supprimé sur le forum :</strong> Vous perdez 10 PV</li></ul>",
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        LevelListDrawable d = new LevelListDrawable();
                        Drawable empty = getResources().getDrawable(R.mipmap.ic_launcher);
                        d.addLevel(0, 0, empty);
                        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

                        new LoadImage()
                                .execute(source, d, sanctionsText);

                        return d;
                    }
                },null));

        infosText = (OpenSansTextView) rootView.findViewById(R.id.aide_infostext);
        infosText.setMovementMethod(LinkMovementMethod.getInstance());
        // This passage holds four img tags. The getter below therefore runs four times, giving
        // four separate placeholders and four LoadImage calls that all target infosText.
        infosText.setText(Html.fromHtml(
                "<p>Pour pouvoir regarder des lives et participer sur les tchats vous devez absolument désactiver <strong>AdBlock</strong> ! Cela permettra d’aider les streamers et LevelDown à vous proposer toujours plus de contenus.</p>" +
                "<p>Pour ce faire il vous suffit de cliquer sur l’icône AdBlock <img style=\"margin:0;vertical-align:middle;\" alt=\"\" src=\"http://aide-site.example/dist/aide/img2.png\"> en haut a droite de votre navigateur et de cliquer sur <strong>“Activé sur ce site”</strong> et pour terminer redémarrez votre navigateur web.</p>" +
                "<div style=\"text-align:center;\"><img style=\"margin:0;\" alt=\"\" src=\"http://aide-site.example/dist/aide/img3.png\"></div>" +
                "<p>Si vous avez toujours le message vous demandant de désactiver AdBlock alors que ce dernier est désactivé (ou que vous ne l’avez pas), cela peut venir de votre Antivirus. Pour contrer le problème vous pouvez ajouter LD à votre liste de <strong>sites de confiance</strong> dans vos Options Internet (Panneau de configuration > Options Internet > Sécurité > Sites de confiances > Sites > et ajoutez aide-site.example).</p>" +

                "<p>Partout sur LevelDown et à tout moment vous pouvez avoir accès au <strong>profil</strong> des autres utilisateurs, il vous suffira de cliquer sur son image de profil si vous êtes sur un tchat ou bien sur son pseudo si vous êtes ailleurs sur le site.</p>" +

                "<p>Quand vous regardez un live et que vous ne voulez pas voir le tchat, une <strong>option de détachement</strong> est disponible. Il vous suffit de cliquer sur les petites flèches en bas du tchat <img style=\"margin:0;vertical-align:middle;\" alt=\"\" src=\"http://aide-site.example/dist/aide/img4.png\"> puis de minimiser le tchat détaché.</p>" +

                "<p>Durant un live, un streamer peut proposer un <strong>sondage</strong>. Vous ne pouvez voter qu’une seule fois alors faites le bon choix ! Voter plusieurs fois ne servira à rien et vous risquerez d’être sanctionné en le faisant. Les votes sont affichés dans le tchat mais vous pouvez les masquer dans le <strong>panneau de configuration</strong>. <img style=\"margin:0;vertical-align:middle;\" alt=\"\" src=\"http://aide-site.example/dist/aide/img5.png\"></p>" +

                "<p>Une dernière petite chose, si vous avez la moindre question, n’hésitez pas à demander à un modérateur facilement identifiable dans les tchat grâce à leur <strong>fond vert.</strong></p>",
                new Html.ImageGetter() {
                    @Override
                    public Drawable getDrawable(String source) {
                        LevelListDrawable d = new LevelListDrawable();
                        Drawable empty = getResources().getDrawable(R.mipmap.ic_launcher);
                        d.addLevel(0, 0, empty);
                        d.setBounds(0, 0, empty.getIntrinsicWidth(), empty.getIntrinsicHeight());

                        // infosText was assigned before this setText call, so the field is
                        // non-null when fromHtml invokes the getter.
                        new LoadImage()
                                .execute(source, d, infosText);

                        return d;
                    }
                },null));

        // Returned uninflated-into-parent; the container attaches it.
        return rootView;
    }
}
