// Stand-in of the kd.bos platform, not the platform itself: a conversion rule between two entities.
package kd.bos.entity.botp;

public class ConvertRuleElement {

    private final LinkEntityPolicy linkEntityPolicy;

    public ConvertRuleElement(LinkEntityPolicy linkEntityPolicy) {
        this.linkEntityPolicy = linkEntityPolicy;
    }

    public LinkEntityPolicy getLinkEntityPolicy() {
        return linkEntityPolicy;
    }
}
