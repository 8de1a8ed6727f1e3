package cn.com.zalrifen.qushangxue.attendance.greendao;

import cn.com.zalrifen.qushangxue.attendance.domain.FaceCardDomain;

import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * Stores FaceInfo as its toString() text, "FaceID,FaceVersion,FaceType,FaceStatus,MD5", and
 * reads it back from the same five comma-separated parts.
 */
public class FaceInfo2StringConvert implements PropertyConverter<FaceCardDomain.FaceInfo, String> {

    @Override
    public FaceCardDomain.FaceInfo convertToEntityProperty(String databaseValue) {
        String[] parts = databaseValue.split(",", 5);
        return new FaceCardDomain.FaceInfo(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), parts[4]);
    }

    @Override
    public String convertToDatabaseValue(FaceCardDomain.FaceInfo entityProperty) {
        return entityProperty.toString();
    }
}
