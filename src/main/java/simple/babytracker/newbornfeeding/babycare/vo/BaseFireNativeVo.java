package simple.babytracker.newbornfeeding.babycare.vo;

import simple.babytracker.newbornfeeding.babycare.vo.firevo.BaseDocument;

public abstract class BaseFireNativeVo<VO extends BaseDocument> {

    public abstract void init(VO document);

    public abstract VO toDocument();

}
