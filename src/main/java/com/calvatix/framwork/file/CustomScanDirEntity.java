/*
 * Holds a list of scan-directory entries. Each entry pairs a directory's last path segment with a
 * display title, a selection flag, a path, and cover, count and modified-time details. Entries
 * compare and hash by showName only, so collections treat two entries with the same title as one,
 * whatever their paths.
 */
package com.calvatix.framwork.file;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class CustomScanDirEntity {

    public List<CustomScanDirBean> data;

    /**
     * Serializable, although the outer list holder is not.
     */
    public static class CustomScanDirBean implements Serializable {
        public String name;//路径最后部分

        /**
         * 显示-我们自己展示用的标题
         */
        public String showName;

        /**
         * 选择状态
         */
        public boolean state;

        /**
         * 被选择的路径
         */
        public String path;

        /**
         * 第一张图片的路径封面
         */
        public String iconPath;
        /**
         * 图片个数
         */
        public int size;

        /**
         * 修改时间
         */
        public long modifytime;


        /**
         *
         * @param name  路径的 最后名称
         * @param nameTag  用户打的 别名
         */
        public CustomScanDirBean(String name, String nameTag){
            this.name = name;
            this.showName = nameTag;
        }

        public CustomScanDirBean(String name,String nameTag,String path){
            this.name = name;
            this.showName = nameTag;
            this.path = path;
        }

        /**
         *
         * @param customScanDirBean 携带了额外的 封面路径 , 图片个数，最后修改时间
         */
        public CustomScanDirBean(String name, String nameTag, CustomScanDirBean customScanDirBean){
            // Copies only size, modifytime and iconPath from the template; path stays null.
            this.name = name;
            this.showName = nameTag;
            // With a null template, size and modifytime stay 0 and iconPath stays null.
            if (customScanDirBean != null ){
                this.size = customScanDirBean.size;
                this.modifytime = customScanDirBean.modifytime;
                this.iconPath = customScanDirBean.iconPath;
            }
        }

        public CustomScanDirBean(String name,String showName,String path,int size){
            this.name = name;
            this.showName = showName;
            this.path = path;
            this.size = size;
        }

        public CustomScanDirBean(String name,String showName,String path,int size,long modifytime){
            this.name = name;
            this.showName = showName;
            this.path = path;
            this.size = size;
            this.modifytime = modifytime;
        }

        @Override
        public boolean equals(@Nullable Object obj) {

            // With a null or empty showName, equals always returns false, even when an entry is
            // compared with itself.
            if (TextUtils.isEmpty(showName)) return false;


            if (obj instanceof CustomScanDirBean){
                CustomScanDirBean other = (CustomScanDirBean) obj;
                // An other entry with an empty title falls through to false.
                if (!TextUtils.isEmpty(other.showName))
                    return showName.equals(other.showName);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes showName alone, so entries that are equal by title land in the same bucket.
            return Objects.hash(showName);
        }

        @Override
        public String toString() {
            return "CustomScanDirBean{" +
                    "name='" + name + '\'' +
                    ", showName='" + showName + '\'' +
                    ", state=" + state +
                    ", path='" + path + '\'' +
                    ", iconPath='" + iconPath + '\'' +
                    ", size=" + size +
                    ", modifytime=" + modifytime +
                    '}';
        }
    }
}
