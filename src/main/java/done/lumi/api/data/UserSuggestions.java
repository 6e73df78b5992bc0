/*
 * Holds a list of mixed suggestions, each tagged with a User.Source, and lets callers pull out a
 * typed sub-list by source. The single-source filters wrap the source in a set and delegate to
 * filterBySources, which scans from the start and keeps the matches. Follow suggestions carry an
 * existing User with topics. Each invite suggestion subclass fixes its own source (email, phone
 * number or Twitter) in its constructor.
 */
package done.lumi.api.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserSuggestions<T extends UserSuggestions.UserSuggestion> extends ArrayList<T> {

    /**
     * Filter by suggestion source type.
     * @param source filter suggestions by a source type
     */
    public <SubType extends T> UserSuggestions<SubType> filterBySource(User.Source source) {
        // A null limit means the whole list is scanned.
        return filterBySourceUpTo(source, null);
    }

    public <SubType extends T> UserSuggestions<SubType> filterBySourceUpTo(User.Source source,
                                                                           Integer limit) {
        Set<User.Source> sources = new HashSet<User.Source>();
        sources.add(source);
        return filterBySources(sources, limit);
    }

    public <SubType extends T> UserSuggestions<SubType> filterBySources(Set<User.Source> sources,
                                                                        Integer limit) {
        // The limit caps how many items are examined, not how many are returned. With limit 3,
        // filtering for SUGGESTION_EMAIL over [EMAIL, TWITTER, EMAIL, EMAIL] checks only the first
        // three items and returns two. A zero or negative limit returns an empty list.
        int n = limit != null ? limit : this.size();
        UserSuggestions<SubType> filteredList = new UserSuggestions<SubType>();
        int idx = 0;
        for (T suggestion : this) {
            if(idx >= n) {
                break;
            }
            idx++;
            if (sources.contains(suggestion.source)) {
                // Because of type erasure this cast is not checked at runtime, so an element whose
                // class is not SubType only fails where the caller reads it as SubType. Callers
                // rely on the source implying the subclass.
                filteredList.add((SubType) suggestion);
            }
        }
        return filteredList;
    }

    public abstract static class UserSuggestion implements Serializable {

        /**
         * Decides membership in filterBySources. The concrete subclasses below set it in their
         * constructors rather than taking it from callers.
         */
        public final User.Source source;

        public UserSuggestion(User.Source source) {
            this.source = source;
        }

        @Override
        public String toString() {
            return "UserSuggestion{"
                    + "source=" + source
                    + "}";
        }
    }

    public static class FollowSuggestion extends UserSuggestion {

        public final User user;
        public final List<Topic> topics;

        public FollowSuggestion(User user, List<Topic> topics, User.Source source){
            super(source);
            this.user = user;
            this.topics = topics;
        }

        @Override
        public String toString() {
            return "FollowSuggestion{"
                    + "user=" + user
                    + ", topics=" + topics
                    + ", source=" + source
                    + "}";
        }
    }

    public abstract static class InviteSuggestion extends UserSuggestion {

        private final String mName;
        /**
         * Mutable, unlike the final fields. Nothing in these classes sets it, so whoever holds the
         * suggestion updates it.
         */
        public boolean invited;

        public InviteSuggestion(String name, User.Source source) {
            super(source);
            mName = name;
        }

        public String getName() {
            return mName;
        }

        @Override
        public String toString() {
            return "InviteSuggestion{"
                    + "name=" + mName
                    + "}";
        }
    }

    public static class EmailInviteSuggestion extends InviteSuggestion {

        public final String email;

        public EmailInviteSuggestion(String name, String email) {
            super(name, User.Source.SUGGESTION_EMAIL);
            this.email = email;
        }

        @Override
        public String toString() {
            return "EmailInviteSuggestion{"
                    + "name=" + getName()
                    + ", email=" + email
                    + "}";
        }
    }

    public static class PhoneNumberInviteSuggestion extends InviteSuggestion {

        public final String phoneNumber;

        public PhoneNumberInviteSuggestion(String name, String phoneNumber) {
            super(name, User.Source.SUGGESTION_PHONE_NUMBER);
            this.phoneNumber = phoneNumber;
        }

        @Override
        public String toString() {
            return "PhoneNumberInviteSuggestion{"
                    + "name=" + getName()
                    + ", number=" + phoneNumber
                    + "}";
        }
    }

    public static class TwitterInviteSuggestion extends InviteSuggestion {

        public final long twitterId;
        public final String handle;
        public final String profileImageUrl;

        public TwitterInviteSuggestion(String name, long twitterId, String handle, String profileImageUrl) {
            super(name, User.Source.SUGGESTION_TWITTER);
            this.twitterId = twitterId;
            this.handle = handle;
            this.profileImageUrl = profileImageUrl;
        }

        @Override
        public String toString() {
            return "TwitterInviteSuggestion{"
                    + "name=" + getName()
                    + ", handle=" + handle
                    + "}";
        }
    }

}
